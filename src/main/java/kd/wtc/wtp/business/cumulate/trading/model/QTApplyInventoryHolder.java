package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.List;

import kd.wtc.wtbs.common.deduction.usable.AffluentUsableQuotaInfo;

/** What the details of a bill entry held before the entry froze anything. */
public class QTApplyInventoryHolder {
    private List<AffluentUsableQuotaInfo> beforeFrozenEntryQTInfo;

    public List<AffluentUsableQuotaInfo> getBeforeFrozenEntryQTInfo() {
        return beforeFrozenEntryQTInfo;
    }

    public void setBeforeFrozenEntryQTInfo(List<AffluentUsableQuotaInfo> beforeFrozenEntryQTInfo) {
        this.beforeFrozenEntryQTInfo = beforeFrozenEntryQTInfo;
    }
}
