/*
 * Gathers the pieces one bill entry takes and turns them into deal lines or deduct info. Each of
 * the four add methods stores one piece tagged with the name of one DeductSource constant.
 * mergeDebris groups the pieces by detail id, source and date text and sums their values.
 * mergeDebris2DeductInfo starts from that result and rolls it up again per detail id and source
 * across days, adding data looked up in the runtime. The pieces are never removed, so each merge
 * call recomputes from every piece added so far.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.wtc.wtp.business.cumulate.trading.QTRuntime;

/**
 * Collects the pieces ("debris") one bill entry takes from the quota line details and merges them into
 * the lines of its entry deal: pieces of the same detail, source and day add up.
 */
public class QTDRDebrisAccumulator {
    /**
     * Pieces in arrival order; both merge methods read the whole list each time, and it only
     * grows.
     */
    private final List<QTBillEntryDealDetail> debris = new ArrayList<>(16);

    public void addPoolDebris(long entryId, long detailId, Date date, BigDecimal value) {
        add(detailId, date, value, DeductSource.pool);
    }

    public void addPoolInvalidDebris(long entryId, long detailId, Date date, BigDecimal value) {
        add(detailId, date, value, DeductSource.pool_ivd);
    }

    public void addParentDebris(long entryId, long detailId, Date date, BigDecimal value) {
        add(detailId, date, value, DeductSource.parent);
    }

    public void addEmptyDebris(long entryId, long detailId, Date date, BigDecimal value) {
        add(detailId, date, value, DeductSource.empty);
    }

    /**
     * The piece keeps pk and seq at 0; seq is only set on the merged lines.
     */
    private void add(long detailId, Date date, BigDecimal value, DeductSource source) {
        QTBillEntryDealDetail piece = new QTBillEntryDealDetail();
        piece.setQtSummaryDetailId(detailId);
        piece.setDate(date);
        piece.setApplyValue(value);
        piece.setDeductSource(source.name());
        debris.add(piece);
    }

    /** The merged lines, numbered from 1 in the order their first piece came; the pieces stay. */
    public List<QTBillEntryDealDetail> mergeDebris() {
        Map<List<Object>, QTBillEntryDealDetail> merged = new LinkedHashMap<>(16);
        for (QTBillEntryDealDetail piece : debris) {
            // Arrays.asList gives a key that compares element by element, and the date is keyed by
            // its text, so two null dates share the key "null". Example: pieces (7, pool, d, 1.5)
            // and (7, pool, d, 0.5) become one line of 2.0, while (7, parent, d, 1) stays a
            // separate line.
            List<Object> key = Arrays.asList(piece.getQtSummaryDetailId(), piece.getDeductSource(), Objects.toString(piece.getDate()));
            QTBillEntryDealDetail line = merged.get(key);
            if (line == null) {
                line = new QTBillEntryDealDetail();
                // Seq is taken before the put, so the first new line gets 1, the second 2, and so
                // on.
                line.setSeq(merged.size() + 1);
                line.setQtSummaryDetailId(piece.getQtSummaryDetailId());
                line.setDeductSource(piece.getDeductSource());
                line.setDate(piece.getDate());
                line.setApplyValue(BigDecimal.ZERO);
                merged.put(key, line);
            }
            // A piece stored with a null value makes this add throw NullPointerException.
            line.setApplyValue(line.getApplyValue().add(piece.getApplyValue()));
        }
        return new ArrayList<>(merged.values());
    }

    /** Per line detail touched: its id, quota type, use period, the value taken and where from. */
    public Object mergeDebris2DeductInfo(QTRuntime runtime) {
        Map<List<Object>, Map<String, Object>> info = new LinkedHashMap<>(16);
        for (QTBillEntryDealDetail line : mergeDebris()) {
            // Lines whose detail id is 0 are left out of the deduct info.
            if (line.getQtSummaryDetailId() == 0L) {
                continue;
            }
            // The key drops the date, so lines of the same detail and source on different days
            // fall into one row, and the runtime lookup runs once per row; if it finds no detail,
            // the row gets qtTypeId 0 and null use dates.
            Map<String, Object> row = info.computeIfAbsent(Arrays.asList(line.getQtSummaryDetailId(), line.getDeductSource()), key -> {
                QTLineDetail detail = runtime.getDetail(line.getQtSummaryDetailId());
                Map<String, Object> map = new LinkedHashMap<>(8);
                map.put("lineDetailId", line.getQtSummaryDetailId());
                map.put("qtTypeId", detail == null ? 0L : detail.getQtTypeId());
                map.put("useStartDate", detail == null ? null : detail.getUseStartDate());
                map.put("useEndDate", detail == null ? null : detail.getUseEndDate());
                map.put("deductSource", line.getDeductSource());
                map.put("deductValue", BigDecimal.ZERO);
                return map;
            });
            // Example: lines (7, pool, day1, 2) and (7, pool, day2, 3) give one row with
            // deductValue 5.
            row.put("deductValue", ((BigDecimal) row.get("deductValue")).add(line.getApplyValue()));
        }
        return new ArrayList<>(info.values());
    }

    @Override
    public String toString() {
        return "QTDRDebrisAccumulator" + debris;
    }
}
