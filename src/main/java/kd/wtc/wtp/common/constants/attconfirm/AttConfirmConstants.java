package kd.wtc.wtp.common.constants.attconfirm;

import java.util.Set;

import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 考勤确认常量
 */
public interface AttConfirmConstants {
    /**
     * 确认清单复制到历史清单时不复制的属性：历史行用自己的主键
     */
    Set<String> IGNOREFILEDSET = Sets.newHashSet("id");
}
