/*
 * Loads and stores bill deals and their entry deals through three static HR base helpers, and
 * keeps a JSON copy of each bill's apply package. Rows are converted to QTBillDeal,
 * QTBillEntryDeal and QTBillEntryDealDetail and back. Deals are written by replacement: saveBD
 * deletes the deals with the given ids and their entry deals, then inserts fresh rows built from
 * the objects, so the objects must hold the whole current state. Entry deals are linked to their
 * deal only through pid. Loading with entries costs one extra query per deal.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;

/**
 * Persistence of bill deals: wtp_qtbilldeal (one row a deal), wtp_qtbillentrydeal (one row an entry deal,
 * pid = the deal's id, its lines in the entry entryentity: qtsummarydetail, dapplyvalue, deductsource,
 * ddate) and wtp_qtbillapplypackage (the last applied form of a used bill, as JSON in billapply).
 */
public class QTDealRecordDBService {
    /**
     * Public, unlike the entry-deal and package helpers, so it can be reached from outside the
     * class.
     */
    public static final HRBaseServiceHelper bdDao = new HRBaseServiceHelper("wtp_qtbilldeal");
    private static final HRBaseServiceHelper bedDao = new HRBaseServiceHelper("wtp_qtbillentrydeal");
    private static final HRBaseServiceHelper packageDao = new HRBaseServiceHelper("wtp_qtbillapplypackage");

    /** The deals of the bills, keyed by bill id. */
    public static Map<Long, QTBillDeal> loadBDByBillId(Collection<Long> billIds, boolean withEntries) {
        // Keyed by billid. If two deal rows share a bill id, the one loaded later replaces the
        // earlier.
        Map<Long, QTBillDeal> map = new HashMap<>(16);
        // Loads full rows. When withEntries is true, parseBD then fetches the entry deals of each
        // deal.
        for (DynamicObject row : bdDao.loadDynamicObjectArray(new QFilter("billid", "in", billIds).toArray())) {
            QTBillDeal deal = parseBD(row, withEntries);
            map.put(deal.getBillId(), deal);
        }
        return map;
    }

    public static QTBillDeal loadBDByBillId(long billId, boolean withEntries) {
        // Passes a missing row through as null.
        DynamicObject row = bdDao.loadDynamicObject(new QFilter("billid", "=", billId));
        return row == null ? null : parseBD(row, withEntries);
    }

    public static QTBillDeal loadBDByPK(long pk, boolean withEntries) {
        // Same as the bill-id form, but matched on the deal's primary key.
        DynamicObject row = bdDao.loadDynamicObject(new QFilter("id", "=", pk));
        return row == null ? null : parseBD(row, withEntries);
    }

    public static boolean existSameBillIdBD(long billId) {
        // Selects only id. Any row with this billid makes the result true.
        return bdDao.queryOne("id", new QFilter("billid", "=", billId).toArray()) != null;
    }

    public static DynamicObject queryBDByBillId(String select, long billId) {
        // The caller picks the selected fields, and the row holds only those. Null means no match.
        return bdDao.queryOne(select, new QFilter("billid", "=", billId).toArray());
    }

    public static List<DynamicObject> queryBDByChainId(String select, long chainId) {
        // Returns a fixed-size list view over the query array.
        return Arrays.asList(bdDao.query(select, new QFilter("chainid", "=", chainId).toArray()));
    }

    /** The entry deals of the deals, keyed by deal id. */
    public static Map<Long, List<DynamicObject>> queryBEDByBDID(String select, List<Long> bdIds) {
        // groupingBy creates keys only for deal ids that have entry rows, so a deal without
        // entries is absent from the map rather than mapped to an empty list. The select string
        // must include pid so the grouping can read it.
        return Arrays.stream(bedDao.query(select, new QFilter("pid", "in", bdIds).toArray()))
                .collect(Collectors.groupingBy(row -> row.getLong("pid")));
    }

    /** The stored bill packages of the bills, keyed by bill id. */
    public static Map<Long, BillApply> queryBillApplyPackage(List<Long> billIds) {
        Map<Long, BillApply> map = new HashMap<>(16);
        for (DynamicObject row : packageDao.query("billid,billapply", new QFilter("billid", "in", billIds).toArray())) {
            // Each stored JSON text is parsed back into a BillApply. A later row with the same
            // billid replaces an earlier one in the map.
            map.put(row.getLong("billid"), JSON.parseObject(row.getString("billapply"), BillApply.class));
        }
        return map;
    }

    /** Stores each bill's package, replacing the one stored before. */
    public static void saveBillApplyPackage(List<BillApply> bills) {
        for (BillApply bill : bills) {
            // Reuses the existing row of this bill if there is one, so saving again overwrites it
            // instead of adding a second row.
            DynamicObject row = packageDao.loadDynamicObject(new QFilter("billid", "=", bill.getId()));
            row = row != null ? row : packageDao.generateEmptyDynamicObject();
            row.set("billid", bill.getId());
            row.set("attfilebo", bill.getAttFileBoId());
            // The whole bill object is serialized, so the stored JSON follows BillApply's fields.
            row.set("billapply", JSON.toJSONString(bill));
            // Each bill gets its own load and its own save, not one batch.
            packageDao.save(new DynamicObject[]{row});
        }
    }

    /** Stores the deals with their entry deals; entry deals and lines with id 0 get new ids. */
    public static void saveBD(Collection<QTBillDeal> deals) {
        // An empty input writes nothing and deletes nothing.
        if (deals.isEmpty()) {
            return;
        }
        List<Long> ids = deals.stream().map(QTBillDeal::getId).collect(Collectors.toList());
        // Old rows are deleted by deal id before inserting, so the save replaces earlier data
        // instead of merging with it.
        deleteBD(ids);
        List<DynamicObject> bdRows = new ArrayList<>(deals.size());
        List<DynamicObject> bedRows = new ArrayList<>(16);
        for (QTBillDeal deal : deals) {
            DynamicObject row = bdDao.generateEmptyDynamicObject();
            // Deal ids are written as given and never generated here, unlike entry and line ids.
            row.set("id", deal.getId());
            row.set("billid", deal.getBillId());
            row.set("parentbillid", deal.getParentBillId());
            row.set("chainid", deal.getChainID());
            row.set("srcpid", deal.getSrcPID());
            row.set("srcid", deal.getSrcID());
            row.set("dealstate", deal.getDealState());
            row.set("dealoperate", deal.getDealOperate());
            row.set("batchnum", deal.getBatchNum());
            row.set("attfilebo", deal.getAttFileBoId());
            row.set("billnumber", deal.getBillNumber());
            row.set("applytime", deal.getApplyTime());
            bdRows.add(row);
            for (QTBillEntryDeal bed : deal.getEntryDealList()) {
                // A zero id marks a new entry deal. It gets a global id, written back to the
                // object so the caller sees it.
                if (bed.getId() == 0L) {
                    bed.setId(DB.genGlobalLongId());
                }
                // pid is reset to the owning deal on every save, whatever value it held before.
                bed.setPid(deal.getId());
                DynamicObject bedRow = bedDao.generateEmptyDynamicObject();
                bedRow.set("id", bed.getId());
                bedRow.set("pid", bed.getPid());
                bedRow.set("billentryid", bed.getBillEntryId());
                bedRow.set("deductruleid", bed.getDeductRuleId());
                bedRow.set("applyvalue", bed.getApplyValue());
                bedRow.set("applyunit", bed.getApplyUnit());
                bedRow.set("startdate", bed.getStartDate());
                bedRow.set("enddate", bed.getEndDate());
                // Detail lines go into the entryentity collection of the new entry row.
                DynamicObjectCollection lines = bedRow.getDynamicObjectCollection("entryentity");
                for (QTBillEntryDealDetail detail : bed.getDetailList()) {
                    // Lines follow the same rule: a zero pk gets a new global id, written back to
                    // the detail.
                    if (detail.getPk() == 0L) {
                        detail.setPk(DB.genGlobalLongId());
                    }
                    DynamicObject line = lines.addNew();
                    line.set("id", detail.getPk());
                    line.set("seq", detail.getSeq());
                    line.set("qtsummarydetail", detail.getQtSummaryDetailId());
                    line.set("dapplyvalue", detail.getApplyValue());
                    line.set("deductsource", detail.getDeductSource());
                    line.set("ddate", detail.getDate());
                }
                bedRows.add(bedRow);
            }
        }
        // Deal rows are saved before entry rows, each group in one batch.
        bdDao.save(bdRows.toArray(new DynamicObject[0]));
        bedDao.save(bedRows.toArray(new DynamicObject[0]));
    }

    /** Deletes the deals and their entry deals. */
    public static void deleteBD(Collection<Long> pks) {
        // Removes the deal rows by id, then the entry rows whose pid is one of those ids, together
        // with their embedded lines.
        if (!pks.isEmpty()) {
            bdDao.deleteByFilter(new QFilter("id", "in", pks).toArray());
            bedDao.deleteByFilter(new QFilter("pid", "in", pks).toArray());
        }
    }

    private static QTBillDeal parseBD(DynamicObject row, boolean withEntries) {
        QTBillDeal deal = new QTBillDeal();
        deal.setId(row.getLong("id"));
        deal.setBillId(row.getLong("billid"));
        deal.setParentBillId(row.getLong("parentbillid"));
        deal.setChainID(row.getLong("chainid"));
        deal.setSrcPID(row.getLong("srcpid"));
        deal.setSrcID(row.getLong("srcid"));
        deal.setDealState(row.getString("dealstate"));
        deal.setDealOperate(row.getString("dealoperate"));
        deal.setBatchNum(row.getString("batchnum"));
        // attfilebo is a reference read through its id here, while saveBD writes the id straight
        // into the field.
        deal.setAttFileBoId(row.getLong("attfilebo.id"));
        deal.setBillNumber(row.getString("billnumber"));
        deal.setApplyTime(row.getDate("applytime"));
        if (withEntries) {
            // One query per deal for its entry deals.
            for (DynamicObject bedRow : bedDao.loadDynamicObjectArray(new QFilter("pid", "=", deal.getId()).toArray())) {
                QTBillEntryDeal bed = new QTBillEntryDeal();
                bed.setId(bedRow.getLong("id"));
                bed.setPid(bedRow.getLong("pid"));
                bed.setBillEntryId(bedRow.getLong("billentryid"));
                bed.setDeductRuleId(bedRow.getLong("deductruleid"));
                bed.setApplyValue(bedRow.getBigDecimal("applyvalue"));
                bed.setApplyUnit(bedRow.getString("applyunit"));
                bed.setStartDate(bedRow.getDate("startdate"));
                bed.setEndDate(bedRow.getDate("enddate"));
                // Lines keep the order of the loaded collection. seq is copied but not used for
                // sorting.
                for (DynamicObject line : bedRow.getDynamicObjectCollection("entryentity")) {
                    QTBillEntryDealDetail detail = new QTBillEntryDealDetail();
                    detail.setPk(line.getLong("id"));
                    detail.setSeq(line.getInt("seq"));
                    // qtsummarydetail is a reference, and only its id is kept.
                    detail.setQtSummaryDetailId(line.getLong("qtsummarydetail.id"));
                    detail.setApplyValue(line.getBigDecimal("dapplyvalue"));
                    detail.setDeductSource(line.getString("deductsource"));
                    detail.setDate(line.getDate("ddate"));
                    bed.getDetailList().add(detail);
                }
                deal.getEntryDealList().add(bed);
            }
        }
        return deal;
    }
}
