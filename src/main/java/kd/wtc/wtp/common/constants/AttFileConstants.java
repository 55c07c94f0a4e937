package kd.wtc.wtp.common.constants;

/**
 * 考勤档案常量
 */
public interface AttFileConstants {

    /**
     * 用工关系状态：已终止（hrpi_empentrel.labrelstatusprd 的预置数据id）
     */
    Long LABRELSTATUSPRD_STOP_ID = 1010L;
}
