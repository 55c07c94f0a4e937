package kd.wtc.wtp.common.constants.attconfirm;

import java.util.Set;

/**
 * 考勤确认常量
 */
public interface AttConfirmConstants {
    /**
     * 确认清单复制到历史清单时不复制的属性：历史行用自己的主键
     */
    Set<String> IGNOREFILEDSET = Set.of("id");
}
