package kd.wtc.wtp.business.cumulate.trading.comparator;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;
import kd.wtc.wtp.business.cumulate.trading.model.AffluentQTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * The order a deduction rule takes quota line details in: by the place of the detail's quota type in the
 * rule's deduction order, then the detail that expires first, then the earlier use start and generation
 * start, then the id.
 */
public class DetailComparatorPackage {
    private final Comparator<AffluentQTLineDetail> comparator;

    public DetailComparatorPackage(QTDeductRule deductRule) {
        List<Long> order = deductRule.getDeductOrder().stream().map(QTType::getId).collect(Collectors.toList());
        Comparator<Date> dates = Comparator.nullsLast(Comparator.naturalOrder());
        Comparator<QTLineDetail> details = Comparator.<QTLineDetail>comparingInt(detail -> order.indexOf(detail.getQtTypeId()))
                .thenComparing(QTLineDetail::getUseEndDate, dates)
                .thenComparing(QTLineDetail::getUseStartDate, dates)
                .thenComparing(QTLineDetail::getGenStartDate, dates)
                .thenComparingLong(QTLineDetail::getId);
        this.comparator = Comparator.comparing(AffluentQTLineDetail::getSrc, details);
    }

    public void sort(List<AffluentQTLineDetail> detailList) {
        detailList.sort(comparator);
    }
}
