package kd.wtc.wtp.constants.formula;

/**
 * 公式配置使用的预置数据id
 */
public interface FormulaConstants {

    /**
     * 检索方案(wtbd_scenerulecfg)：假勤出勤计算
     */
    long PRESET_RETRIEVALRULE_AE_1070_S = 1070L;

    /**
     * 检索方案(wtbd_scenerulecfg)：额度计算
     */
    long PRESET_RETRIEVALRULE_QE_1080_S = 1080L;

    /**
     * 计算要素分类(wtbd_scenefieldcfg)：考勤结果
     */
    long CALELEMENT_OF_ATTRESULT = 1010L;

    /**
     * 计算要素分类(wtbd_scenefieldcfg)：原始考勤项目
     */
    long CALELEMENT_CATEGORY_OF_ORIGINAL_ITEM = 1020L;

    /**
     * 计算要素分类(wtbd_scenefieldcfg)：预置考勤项目
     */
    long CALELEMENT_CATEGORY_OF_PRESET_ITEM = 1030L;

    /**
     * 计算要素分类(wtbd_scenefieldcfg)：自定义考勤项目
     */
    long CALELEMENT_CATEGORY_OF_CUSTOM_ITEM = 1040L;

    /**
     * 计算要素分类(wtbd_scenefieldcfg)：常量参数
     */
    long CALELEMENT_CATEGORY_OF_CONSTPARAM = 1050L;

    /**
     * 额度计算预置结果项目(wtbd_attitem)的boid
     */
    long PRESET_QT_RESULTITEM_ID = 3101L;
}
