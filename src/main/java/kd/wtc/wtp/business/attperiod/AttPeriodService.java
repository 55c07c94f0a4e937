/*
 * Backs an attendance-period form: it checks header and entry input, builds period codes and walks
 * month and half-month cycles, and locks or unlocks period entries for attendance files. The
 * static form helpers read and write the data model or view they are given and keep no state of
 * their own. lockAttPeriod and unLockAttPeriod take a map from file id to lock date and fill in
 * missing dates from AttStateInfoService. They then read each file's period schedules and let
 * getSavePeriodDy set quotestatus to "1" or "0" on the wtp_attperiod entries those schedules
 * overlap. Both save inside one transaction, after an entry-history snapshot and before a
 * period-history snapshot; unlocking first calls removeLockedData, which puts "1" back on entries
 * another file still holds locked.
 */
package kd.wtc.wtp.business.attperiod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCSnapService;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.constants.attperiod.AttPeriodConstants;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * Holds no instance fields, so one instance can serve any number of calls; the lock and unlock
 * methods use only the static helpers below.
 */
public class AttPeriodService implements AttPeriodConstants {

    /**
     * Used for timing logs in getPeriodEntryFileIdMap, for quotestatus change logs and for parse
     * warnings in checkYearMouthExist.
     */
    private static final Log logger = LogFactory.getLog(AttPeriodService.class);

    /**
     * 循环类型：月、半月、按天数
     */
    private static final String LOOPTYPE_MONTH = "A";
    /**
     * Each loop-type check in this class compares looptype against these three codes. Any other
     * value falls to a default branch that does nothing.
     */
    private static final String LOOPTYPE_HALF_MONTH = "B";
    private static final String LOOPTYPE_DAYS = "C";
    /**
     * Largest number of leading characters of the header number that getDefaultNamePrefix keeps
     * before it appends "-".
     */
    private static final int INT_FIVE = 5;

    /**
     * 年月分割标识 eg:2022-01
     */
    private static final String CHART_SPIT = "-";

    /**
     * Loads wtp_attperiod records by id for getSavePeriodDy, and saves them in the lock and unlock
     * transactions.
     */
    private static final HRBaseServiceHelper ATTPERIODHELPER = new HRBaseServiceHelper("wtp_attperiod");

    /**
     * Passed to WTCSnapService.snapHisSave together with the wtp_attperiodhis entity type, after
     * the periods are saved.
     */
    private static final HRBaseServiceHelper ATTPERIODHISHELPER = new HRBaseServiceHelper("wtp_attperiodhis");

    /**
     * 比较字段
     */
    private static final Set<String> ENTRY_UPDATE_NAMES = Sets.newHashSet("periodname", "quotestatus",
            "begindate", "enddate", "mhsa",
            "ascriptionyear", "ascriptionmonth");

    /**
     * Entry-level history entity. snapEntryHisSaveHis writes to it only the entries that are new,
     * or whose fields in ENTRY_UPDATE_NAMES differ from the stored row.
     */
    private static final String WTP_ATTPERIODENTRYHIS = "wtp_attperiodentryhis";

    /**
     * One character class, so '|' inside it is a literal bar. A trimmed value passes when it has
     * at most 50 characters, drawn from ASCII letters, digits and | @ # $ % ^ * & [ ] - _ . only.
     * Spaces and non-ASCII letters fail.
     */
    private static final String NUMBER_REGULAR_EXPRESSION = "^[a-z0-9A-Z|@|#|\\$|%|\\^|\\*|\\&|\\[|\\]|\\-|_|\\.]{0,50}$";

    /**
     * Used with find(), and anchored at both ends. It accepts a value that starts with a
     * non-whitespace run followed by at most 50 more runs, each set off by whitespace, so leading
     * whitespace fails.
     */
    private static final String SPECIAL_CHARACTERS_EXPRESSION = "^[^\\s]+(\\s+[^\\s]+){0,50}$";

    /**
     * Value that lockAttPeriod writes to quotestatus on each overlapping entry. removeLockedData
     * also writes it back on entries that stay locked.
     */
    private static final String QUOTE_STATUS_TRUE = "1";

    /**
     * Value that unLockAttPeriod writes to quotestatus. Only entries whose status is not already
     * "0" are changed.
     */
    private static final String QUOTE_STATUS_FALSE = "0";

    /**
     * Field list for schedule queries. It carries the file id and validity dates, the schedule
     * range bsed/bsled and period.id, which getSavePeriodDy and getPeriodEntryFileIdMap read.
     */
    private static final String ATT_FILE_ID_QUERY = "id,attfileid,attfileid.id,attfileid.startdate,attfileid.enddate,bsed,bsled,period.id,attfilevid";

    private static final String ID = "id";

    private static final String MHSA = "mhsa";

    private static final String ISCURRENTVERSION = "iscurrentversion";

    /**
     * Acts only on save, submit and submiteffect; any other operation returns at once. The
     * perioddays range is enforced only for the day loop, and a failure there cancels the
     * operation.
     */
    public static void checkPeriodDays(BeforeDoOperationEventArgs args, String operateKey, IFormView view) {
        if ("save".equals(operateKey) || "submiteffect".equals(operateKey) || "submit".equals(operateKey)) {
            DynamicObject dataEntity = view.getModel().getDataEntity();
            long periodDays = dataEntity.getLong("perioddays");
            String loopType = dataEntity.getString("looptype");
            // Both bounds are inclusive: 1 and 999 pass, while 0 or 1000 with loop type "C"
            // cancel.
            boolean flag = LOOPTYPE_DAYS.equals(loopType) && (periodDays < 1 || periodDays > 999);
            if (flag) {
                view.showErrorNotification(ResManager.loadKDString("期间天数请输入1-999的正整数。", "AttPeriodService_0", "wtc-wtp-business"));
                args.setCancel(true);
                return;
            }
            // Reached with 0 only for month or half-month loops, since a day loop with 0 was
            // cancelled above. The field is written back as 1, so it never stays 0.
            if (periodDays == 0) {
                periodDays = 1L;
                view.getModel().setValue("perioddays", periodDays);
            }
        }
    }

    /**
     * Fills the namedemo preview and the nameprefix field. Does nothing when the attperiodentry
     * collection is null.
     */
    public static void generatePeriodNameOrCode(String key, IDataModel dataModel) {
        DynamicObject data = dataModel.getDataEntity();
        DynamicObjectCollection dy = dataModel.getEntryEntity("attperiodentry");
        if (Objects.isNull(dy)) {
            return;
        }
        // The prefix is rebuilt from the header number only when key is "number" and no entry
        // exists yet or the first entry has an empty periodcode. In every other case the stored
        // nameprefix is kept. Example: number "ABCDEFG" gives "ABCDE-".
        String namePrefix = "number".equals(key) && (dy.size() == 0 || (dy.size() > 0 && StringUtils.isEmpty(((DynamicObject) dy.get(0)).getString("periodcode")))) ? getDefaultNamePrefix("", data.getString("number")) : data.getString("nameprefix");
        String nameMain = data.getString("namemain");
        String namePostfix = data.getString("namepostfix");
        int serialNumber = data.getInt("serialnumber");
        /**
         * 返回生成年月日期引用类型
         */
        AtomicReference<Date> date = new AtomicReference<>();
        // Starts at the current time and is replaced by createtime when that is set. The lambda
        // below reads it through the holder.
        date.set(new Date());
        /**
         * 获取默认日期字段
         */
        Date dateTemp = data.getDate("createtime");
        if (dateTemp != null) {
            date.set(dateTemp);
        }
        /**
         * 年月转换接口实现（单据日期期间编码使用）
         */
        IAttPeriodNameMain attPeriodNameMain = nameMainStr -> {
            /**
             * 拼接年月日期
             */
            String nameStr = "";
            // nameMainStr is the namemain value. "A" yields a yyyyMM string; any other value, null
            // included, yields yyyyMMdd.
            if (LOOPTYPE_MONTH.equals(nameMainStr)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");
                nameStr = simpleDateFormat.format(date.get());
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                nameStr = simpleDateFormat.format(date.get());
            }
            return nameStr;
        };
        // seq 0 makes the preview show serial number 1. Example: prefix "AB-", namemain "A", empty
        // postfix and serialnumber 2 give "AB-" + yyyyMM + "-01".
        String name = generatePeriodCode(namePrefix, nameMain, namePostfix, serialNumber, 0, attPeriodNameMain);
        dataModel.setValue("namedemo", name);
        dataModel.setValue("nameprefix", namePrefix);
    }

    /**
     * The main part comes from the supplied IAttPeriodNameMain, and seq is zero-based, so serial =
     * seq + 1. Example: prefix "P-", serialNumber 2, seq 4 → number 5 → "P-" + main + "-05".
     */
    public static String generatePeriodCode(String namePrefix,
                                            String nameMain,
                                            String namePostfix,
                                            int serialNumber,
                                            int seq,
                                            IAttPeriodNameMain attPeriodNameMain) {
        /**
         * 生成基础年月
         */
        nameMain = attPeriodNameMain.generateNameMain(nameMain);
        /**
         * 流水号序列，初始从1开始
         */
        int number = seq + 1;
        StringBuilder name = new StringBuilder();
        /**
         * 期间编码含前缀+主体+后缀+流水号
         */
        name.append(namePrefix).append(nameMain).append(namePostfix);
        /**
         * 未设置流水号位数时
         */
        if (serialNumber == 0) {
            // With no serial width, no hyphen or serial number is appended and the limit check in
            // checkOutSerialNumber is skipped.
            return name.toString();
        }

        // Throws KDBizException when seq + 1 is beyond the limit for this width, so a code is
        // produced only while the number still fits.
        number = checkOutSerialNumber(number, serialNumber);

        // The hyphen appears only when a serial number follows.
        name.append('-');
        /**
         * 生成流水号
         */
        name.append(generateSerialNumber(serialNumber, number));

        /**
         * 返回生成的期间编码name
         */
        return name.toString();
    }

    /**
     * Width 2 allows up to 99; every other width, 1 and 3 included, allows up to 9. Example: width
     * 1, seq 8 → number 9 passes; seq 9 → number 10 throws.
     */
    private static int checkOutSerialNumber(int number, int serialNumber) {
        /**
         * 流水号占位数
         */
        int maxNum = 9;
        /**
         * 设置“流水号位数”为2时
         */
        if (serialNumber == 2) {
            maxNum = 99;
        }
        /**
         * 超出创建期间的流水号的上限时，需提示操作人
         */
        if (number > maxNum) {
            throw new KDBizException(ResManager.loadKDString("流水号位数超出限制，请重新设置。",
                    "AttPeriodService_1",
                    "wtc-wtp-business"));
        }

        /**
         * 生成流水号
         * 当序列整除最大流水号时
         * number = maxNum
         * 否则
         * number = number % maxNum
         */
        if (number % maxNum == 0) {
            // Numbers above maxNum were rejected above, so 1..maxNum-1 come back unchanged and
            // maxNum itself stays maxNum; only 0 maps to maxNum.
            number = maxNum;
        } else {
            number %= maxNum;
        }
        return number;
    }

    /**
     * Checks the rows in order and returns the first error message found; an empty string means no
     * error was reported. The year and month are not required. When either is filled, both dates
     * must be present and the year and month must fall inside them.
     */
    public static String checkYearMouthExist(DynamicObjectCollection dynamicObjectCollection) {
        for (DynamicObject dynamic : dynamicObjectCollection) {
            Date beginDate = dynamic.getDate("begindate");
            Date endDate = dynamic.getDate("enddate");
            String ascriptionYear = dynamic.getString("ascriptionyearview");
            String ascriptionMonth = dynamic.getString("ascriptionmonth");
            // Whether a year or month was entered is judged from ascriptionyearview, while the
            // range check below parses ascriptionyear.
            if (StringUtils.isNotEmpty(ascriptionYear) || StringUtils.isNotEmpty(ascriptionMonth)) {
                /*填写了单据年份或月份时，开始日期和结束日期必填*/
                if (beginDate == null || endDate == null) {
                    return ResManager.loadKDString("请先填写开始日期和结束日期。",
                            "AttPeriodPlugin_18",
                            "wtc-wtp-business");
                }
            } else if (beginDate == null || endDate == null) {
                /*单据年份和月份都未填写且日期不完整时，不再校验*/
                return "";
            }
            // Only the four-digit years of the two dates are kept here, for the year range test
            // below.
            String beginDateStr = HRDateTimeUtils.format(beginDate, "yyyy");
            String endDateStr = HRDateTimeUtils.format(endDate, "yyyy");
            String yearView = dynamic.getString("ascriptionyear");
            // Without ascriptionyear no range check is possible, so an empty string is returned.
            if (StringUtils.isEmpty(yearView)) {
                return "";
            }
            // Integer.parseInt throws NumberFormatException when ascriptionyear is not numeric.
            int yearViewInter = Integer.parseInt(yearView);
            //单据年份必填且单据年份必须在期间开始日期和结束日期的年份之间
            if (yearViewInter < Integer.parseInt(beginDateStr) || yearViewInter > Integer.parseInt(endDateStr)) {
                // Example: begin in year Y, end in year Y+1, ascription year Y+2 → this message;
                // years Y and Y+1 both pass.
                return ResManager.loadKDString("所属年份“{0}”不在期间的开始日期和结束日期范围内。",
                        "AttPeriodPlugin_5",
                        "wtc-wtp-business", yearView);
            }


            //单据年月
            Date dateMouth = null;
            //期间区间开始日期yyyy-MM
            Date parseBeginDate = null;
            //期间区间结束日期所在月的最后一天
            Date lastDateMouth = null;
            try {
                //结束日期最后一天
                lastDateMouth = WTCDateUtils.getDayLastDate(WTCDateUtils.getLastDayOfMonth(Integer.parseInt(endDateStr), Integer.parseInt(HRDateTimeUtils.format(endDate, "MM"))));
                // Year and month are joined as "yyyy-MM", so the month value is read as the first
                // day of that month.
                dateMouth = HRDateTimeUtils.parseDate(yearView + CHART_SPIT + ascriptionMonth, "yyyy-MM");
                //开始日期最开始一天
                String beginDateString = HRDateTimeUtils.format(beginDate, "yyyy-MM");
                // Formatting to yyyy-MM and parsing back moves the begin date to the first day of
                // its month. A month that starts before the begin date's day still passes.
                parseBeginDate = HRDateTimeUtils.parseDate(beginDateString, "yyyy-MM");
            } catch (ParseException ex) {
                // A parse failure is only logged. If it leaves dateMouth null, the month check
                // below is skipped for this row.
                logger.warn("AttPeriodService.checkYearMouthExist  error:{}", ex.getMessage());
            }
            // Passes when the month start is no earlier than the begin date's month start and no
            // later than the bound taken from the end date's month. Example: begin in month 3, end
            // in month 4 → month 5 fails and month 3 passes.
            if (null != dateMouth && (HRDateTimeUtils.dayBefore(dateMouth, parseBeginDate) || HRDateTimeUtils.dayBefore(lastDateMouth, dateMouth))) {
                return ResManager.loadKDString("所属月份“{0}”不在期间的开始日期和结束日期范围内。",
                        "AttPeriodPlugin_6",
                        "wtc-wtp-business", ascriptionMonth);
            }
        }
        return "";
    }

    /**
     * Returns the first row whose date-attribution rule (mhsa) has a firstbsed later than the
     * row's begin date, as a message with a 1-based row number. A row without a begin date ends
     * the check with an empty string.
     */
    public static String checkDateAttributionRules(DynamicObjectCollection dynamicObjects) {
        int dynamicObjectsSize = dynamicObjects.size();
        for (int i = 0; i < dynamicObjectsSize; ++i) {
            DynamicObject dynamic = (DynamicObject) dynamicObjects.get(i);
            Date beginDate = dynamic.getDate("begindate");
            if (null == beginDate) {
                return "";
            } else {
                DynamicObject mhsa = dynamic.getDynamicObject("mhsa");
                if (null != mhsa) {
                    Date firstbsed = mhsa.getDate("firstbsed");
                    if (null != firstbsed && firstbsed.after(beginDate)) {
                        // i is zero-based, so the third row (index 2) is reported as row 3.
                        return ResManager.loadKDString("第%s行“日期归属规则”的最早生效日期晚于期间开始日期。",
                                "AttPeriodPlugin_7",
                                "wtc-wtp-business", i + 1);
                    }
                }
            }
        }

        return "";
    }

    public static String generateSerialNumber(int length, int number) {
        if (length == 0) {
            return "";
        }
        StringBuilder serialNumber = new StringBuilder();
        // The second condition does not depend on i, so either length - 1 zeros are added or none.
        // For width 2, 5 becomes "05" and 12 stays "12"; width 1 never pads.
        for (int i = 0; i < length - 1 && number / 10 < length - 1; i++) {
            serialNumber.append('0');
        }
        serialNumber.append(number);
        return serialNumber.toString();
    }

    public static void setLoopTypeMustInput(IFormView view, IDataModel dataModel) {
        FieldEdit perioddate = (FieldEdit) view.getControl("perioddate");
        FieldEdit firstperioddate = (FieldEdit) view.getControl("firstperioddate");
        FieldEdit secondperioddate = (FieldEdit) view.getControl("secondperioddate");
        FieldEdit loopbegindate = (FieldEdit) view.getControl("loopbegindate");
        FieldEdit perioddays = (FieldEdit) view.getControl("perioddays");

        // Only the fields of the chosen loop type are made required, and the others are released:
        // "A" needs perioddate, "B" both half-month start days, "C" loopbegindate and perioddays.
        String loopType = dataModel.getDataEntity().getString("looptype");
        switch (loopType) {
            case LOOPTYPE_MONTH:
                perioddate.setMustInput(true);
                firstperioddate.setMustInput(false);
                secondperioddate.setMustInput(false);
                loopbegindate.setMustInput(false);
                perioddays.setMustInput(false);
                break;
            case LOOPTYPE_HALF_MONTH:
                perioddate.setMustInput(false);
                firstperioddate.setMustInput(true);
                secondperioddate.setMustInput(true);
                loopbegindate.setMustInput(false);
                perioddays.setMustInput(false);
                break;
            case LOOPTYPE_DAYS:
                perioddate.setMustInput(false);
                firstperioddate.setMustInput(false);
                secondperioddate.setMustInput(false);
                loopbegindate.setMustInput(true);
                perioddays.setMustInput(true);
                break;
            // An unknown loop type leaves every required flag as it was.
            default:
                break;
        }
    }

    /**
     * The count comes entirely from WTCDateUtils.daysBetween.
     */
    public static int calculateTotalDays(Date beginDate, Date endDate) {
        return WTCDateUtils.daysBetween(beginDate, endDate);
    }

    /**
     * Expects rows sorted from latest to earliest period. Each row must end exactly one day before
     * the begin date of the row above it. Returns one message when any pair breaks this and null
     * when all pairs line up, or when there are fewer than two rows.
     */
    public static String calculateDateConflict(DynamicObjectCollection dynamicObjectCollection) {
        DynamicObjectCollection cloneObjectCollection = (DynamicObjectCollection) dynamicObjectCollection.clone();
        List<String> discontionList = new ArrayList<>(10);
        List<String> overlapList = new ArrayList<>(10);
        Calendar calendar = Calendar.getInstance();
        // Row i-1 is the later period and row i the earlier one. The expected end for row i is row
        // i-1's begin date minus one day. Example: row i-1 begins on day 11, so row i must end on
        // day 10.
        for (int i = 1; i < cloneObjectCollection.size(); ++i) {
            Date thisBeginDate = ((DynamicObject) cloneObjectCollection.get(i - 1)).getDate("begindate");
            Date lastEndDate = ((DynamicObject) cloneObjectCollection.get(i)).getDate("enddate");
            // setTime resets the shared Calendar on each pass, so the one-day shift never builds
            // up across iterations.
            calendar.setTime(thisBeginDate);
            calendar.add(Calendar.DATE, -1);
            /**
             * 取第i期期间名称，用于拼接提示信息
             */
            String periodName = ((DynamicObject) cloneObjectCollection.get(i)).getString("periodname");
            String lastPeriodName = ((DynamicObject) cloneObjectCollection.get(i - 1)).getString("periodname");

            String str = String.format(ResManager.loadKDString("%1$s与%2$s",
                    "AttPeriodService_16",
                    "wtc-wtp-business"), lastPeriodName, periodName);
            /**
             * 上一期结束日期早于本期开始日期的前一天
             * 存在日期不连续的情况
             */
            if (HRDateTimeUtils.dayAfter(calendar.getTime(), lastEndDate)) {
                // Row i ends before the expected day, which leaves a gap. Example: it ends on day
                // 9 while day 10 was expected.
                discontionList.add(str);
            }
            /**
             * 上一期结束日期晚于本期开始日期的前一天
             * 存在日期重叠情况
             */
            if (HRDateTimeUtils.dayBefore(calendar.getTime(), lastEndDate)) {
                // Row i ends after the expected day, so the two periods share days; this also
                // catches rows entered in ascending order. Example: it ends on day 12 while day 10
                // was expected.
                overlapList.add(str);
            }
        }

        /**
         * 日期存在不连续的情况
         */
        if (!CollectionUtils.isEmpty(discontionList)) {
            // Pairs are listed as "<row i-1 name>与<row i name>". When both gaps and overlaps
            // exist, only the gap pairs are named, because this return comes first.
            String str = String.join(",", discontionList);
            return ResManager.loadKDString("%s的日期存在重叠、不连续或未按期间降序方式填写。",
                    "AttPeriodService_3",
                    "wtc-wtp-business", str);
        }
        /**
         * 日期存在重叠的情况
         */
        if (!CollectionUtils.isEmpty(overlapList)) {
            String str = String.join(",", overlapList);
            return ResManager.loadKDString("%s的日期存在重叠、不连续或未按期间降序方式填写。",
                    "AttPeriodService_3",
                    "wtc-wtp-business", str);
        }
        // Null rather than an empty string signals that no conflict was found.
        return null;
    }

    /**
     * 校验各期间的结束日期不早于开始日期
     */
    public static Boolean validateDate(DynamicObjectCollection dynamicObjectCollection) {
        // Starts TRUE and only ever flips to FALSE, so the result is FALSE when any single row
        // fails.
        Boolean result = Boolean.TRUE;
        for (DynamicObject data : dynamicObjectCollection) {
            /**
             * 获取开始日期
             */
            Date beginDate = data.getDate("begindate");
            /**
             * 获取结束日期
             */
            Date endDate = data.getDate("enddate");
            /**
             * 结束日期小于开始日期
             */
            if (endDate.getTime() < beginDate.getTime()) {
                // The loop does not stop here, so every row is read. An end equal to the begin
                // passes, since only a strictly earlier end fails.
                result = Boolean.FALSE;
            }
        }
        return result;
    }

    /**
     * The caller shares one map across all rows. The first row with a value stores it with its
     * seq, and every later row with the same value returns TRUE while the stored seq stays that of
     * the first row. Example: names X, Y, X → FALSE, FALSE, TRUE.
     */
    public static Boolean validateDuplicateNameOrCode(DynamicObject dynamic, String perpertyName, Map<String, Long> map) {
        String value = dynamic.getString(perpertyName);
        Long seq = dynamic.getLong("seq");
        if (map.containsKey(value)) {
            return Boolean.TRUE;
        } else {
            map.put(value, seq);
        }
        return Boolean.FALSE;
    }

    /**
     * Returns FALSE after showing one tip when the header lacks data that batch add needs, or when
     * a filled entry lacks a date. Otherwise it deletes blank entry rows, refreshes the view and
     * returns TRUE.
     */
    public static Boolean validateBeforeBatchAdd(IFormView view, IDataModel dataModel) {
        /**
         * 获取数据包
         */
        DynamicObject dynamicObject = dataModel.getDataEntity();
        /**
         * 判断循环类型
         */
        String loopType = dynamicObject.getString("looptype");

        // Set by each header check; it is FALSE when any required header field is missing or
        // invalid.
        Boolean tag = Boolean.TRUE;

        // Collects the labels of missing fields, so one tip can name all of them at once.
        List<String> emptyFiles = new ArrayList<>(10);
        /**
         * 确认是否需要补充数据等
         */
        if (loopType == null) {
            // With no loop type, neither the fields that depend on the loop type nor the default
            // rule are checked.
            String fileStr = ResManager.loadKDString("“循环类型”", "AttPeriodService_5", "wtc-wtp-business"); //循环类型
            emptyFiles.add(fileStr);
            tag = Boolean.FALSE;
        } else {
            String defaultmhsa = dynamicObject.getString("defaultmhsa");// 默认日期归属规则
            // The default-rule check below runs whatever this returns, so its label joins any
            // labels added here.
            tag = loopTypeRelationCheck(loopType, emptyFiles, dynamicObject, view);
            if (defaultmhsa == null) {
                String fileStr = ResManager.loadKDString("“默认日期归属规则”", "AttPeriodService_6", "wtc-wtp-business"); //默认日期归属规则
                emptyFiles.add(fileStr);
                tag = Boolean.FALSE;
            }
        }
        /**
         * 存在空字段
         */
        if (!tag) {
            // The list is empty when the only failure is the half-month same-day case.
            // loopTypeRelationCheck has already shown its own tip then, so no second tip is shown.
            if (!CollectionUtils.isEmpty(emptyFiles)) {
                view.showTipNotification(ResManager.loadKDString("请先维护基本信息中的%s的值。",
                        "AttPeriodService_7",
                        "wtc-wtp-business", String.join(",", emptyFiles)));
            }
            return tag;
        }
        int serialNumber = dynamicObject.getInt("serialnumber");

        // A month loop may leave the serial width at 0; every other loop type needs a width for
        // the serial suffix.
        if (serialNumber == 0 && !LOOPTYPE_MONTH.equals(loopType)) {
            view.showTipNotification(ResManager.loadKDString("非月循环的考勤周期需要填写流水号位数。",
                    "AttPeriodService_8",
                    "wtc-wtp-business"));
            return Boolean.FALSE;
        }

        /**
         * 判断周期是否存在空值
         */
        DynamicObjectCollection dynamicObjectCollection = dataModel.getEntryEntity("attperiodentry");

        // Entry rows are only checked when the collection has any; an empty or missing collection
        // passes.
        if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
            List<Integer> emptyEntity = new ArrayList<>(dynamicObjectCollection.size());
            for (DynamicObject entity : dynamicObjectCollection) {
                /**
                 * 判断是否为空行，删除空行
                 */
                if (isEmptyEntry(entity)) {
                    // Only the row index is kept here. The rows are deleted after the loop, so the
                    // collection is not changed while it is being iterated.
                    emptyEntity.add(dynamicObjectCollection.indexOf(entity));
                } else if (entity.get("begindate") != null && entity.get("enddate") != null) {
                    continue;
                } else {
                    // The first filled row with a missing date ends the check, and no blank rows
                    // are deleted in that case.
                    view.showTipNotification(ResManager.loadKDString("请先维护已添加期间的开始日期和结束日期",
                            "AttPeriodService_9",
                            "wtc-wtp-business"));
                    return Boolean.FALSE;
                }
            }
            if (!CollectionUtils.isEmpty(emptyEntity)) {
                Integer[] index = new Integer[emptyEntity.size()];
                emptyEntity.toArray(index);
                // All blank rows go in one call, by their indexes converted to an int array.
                dataModel.deleteEntryRows("attperiodentry",
                        ArrayUtils.toPrimitive(index));
                // Pushes the row deletion to the client view.
                view.sendFormAction(view);
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Adds a label to emptyFiles for each missing field of the given loop type and returns FALSE
     * when anything fails. The half-month same-day case is not a missing field, so it shows its
     * own tip instead.
     */
    private static Boolean loopTypeRelationCheck(String loopType, List<String> emptyFiles, DynamicObject dynamicObject, IFormView view) {
        Boolean tag = Boolean.TRUE;
        String fileStr;
        switch (loopType) {
            case LOOPTYPE_MONTH:

                String periodDate = dynamicObject.getString("perioddate");
                // The month case tests only for null, while the half-month case below also treats
                // an empty string as missing.
                if (periodDate == null) {
                    fileStr = ResManager.loadKDString("“期间起始日”", "AttPeriodService_10", "wtc-wtp-business"); //期间起始日
                    emptyFiles.add(fileStr);
                    tag = Boolean.FALSE;
                }
                break;
            case LOOPTYPE_HALF_MONTH:
                String firstPeriodDate = dynamicObject.getString("firstperioddate");
                String secondPeriodDate = dynamicObject.getString("secondperioddate");
                if (StringUtils.isEmpty(firstPeriodDate)) {
                    fileStr = ResManager.loadKDString("“首期间起始日”", "AttPeriodService_11", "wtc-wtp-business"); //首期间起始日
                    emptyFiles.add(fileStr);
                    tag = Boolean.FALSE;
                }
                if (StringUtils.isEmpty(secondPeriodDate)) {
                    fileStr = ResManager.loadKDString("“次期间起始日”", "AttPeriodService_12", "wtc-wtp-business"); //次期间起始日
                    emptyFiles.add(fileStr);
                    tag = Boolean.FALSE;
                }
                // Equal start days would leave the second half-month with no days, so the pair is
                // rejected.
                if (StringUtils.isNotEmpty(firstPeriodDate) && firstPeriodDate.equals(secondPeriodDate)) {
                    view.showTipNotification(ResManager.loadKDString("“首期间起始日”与“次期间起始日”不能为同一天。",
                            "AttPeriodService_13",
                            "wtc-wtp-business"));
                    tag = Boolean.FALSE;
                }
                break;
            case LOOPTYPE_DAYS:
                Date loopBeginDate = dynamicObject.getDate("loopbegindate");
                int periodNumber = dynamicObject.getInt("perioddays");
                if (loopBeginDate == null) {
                    fileStr = ResManager.loadKDString("“循环基准起始日期”", "AttPeriodService_14", "wtc-wtp-business"); //循环基准起始日期
                    emptyFiles.add(fileStr);
                    tag = Boolean.FALSE;
                }

                // A zero day count counts as missing.
                if (periodNumber == 0) {
                    fileStr = ResManager.loadKDString("“期间天数”", "AttPeriodService_15", "wtc-wtp-business"); //期间天数
                    emptyFiles.add(fileStr);
                    tag = Boolean.FALSE;
                }
                break;
            default:
                break;
        }
        return tag;
    }

    /**
     * A row is blank when each of the six listed properties the row type has is empty by
     * HRObjectUtils.isEmpty. Other properties are ignored.
     */
    public static boolean isEmptyEntry(DynamicObject entity) {
        DataEntityPropertyCollection propertyCollection = entity.getDataEntityType().getProperties();
        AtomicBoolean tag = new AtomicBoolean(true);
        List<String> checkProperty = Arrays.asList(
                "periodcode",
                "periodname",
                "begindate",
                "enddate",
                "ascriptionyearview",
                "ascriptionmonth"
        );
        // The return inside the lambda ends only the current property; later properties are still
        // visited, but the flag never goes back to true.
        propertyCollection.forEach(property -> {
            if (checkProperty.contains(property.getName())) {
                if (!HRObjectUtils.isEmpty(entity.get(property.getName()))) {
                    tag.getAndSet(false);
                    return;
                }
            }
        });
        return tag.get();
    }

    /**
     * Copies the header values needed to generate periods into a new map. Only the day-setting
     * keys that belong to the loop type are added. The entry collection itself is stored and
     * sorted in place, so the caller sees its rows in ascending begin-date order afterwards.
     */
    public static Map<String, Object> setDataBeforeBatchAdd(DynamicObject dynamicObject, DynamicObjectCollection dynamicObjectCollection) {
        Map<String, Object> data = new HashMap<>(16);
        /**
         * 默认日期归属规则数值
         */
        long defaultRule = dynamicObject.getLong("defaultmhsa.id");
        data.put("defaultmhsa", defaultRule);
        String loopType = dynamicObject.getString("looptype");
        Long orgId = dynamicObject.getLong("createorg.id");
        data.put("looptype", loopType);
        data.put("createorg", orgId);
        // Only the day-setting fields of the current loop type are put; the other keys stay
        // absent.
        switch (loopType) {
            case LOOPTYPE_MONTH:
                String periodDate = dynamicObject.getString("perioddate");
                data.put("perioddate", periodDate);
                break;
            case LOOPTYPE_HALF_MONTH:
                String firstPeriodDate = dynamicObject.getString("firstperioddate");
                String secondPeriodDate = dynamicObject.getString("secondperioddate");
                data.put("firstperioddate", firstPeriodDate);
                data.put("secondperioddate", secondPeriodDate);
                break;
            case LOOPTYPE_DAYS:
                Date loopBeginDate = dynamicObject.getDate("loopbegindate");
                data.put("loopbegindate", loopBeginDate);
                break;
            default:
                break;
        }
        // perioddays is put for every loop type, not only for the day loop.
        int periodNumber = dynamicObject.getInt("perioddays");
        data.put("perioddays", periodNumber);
        data.put("attperiodentry", dynamicObjectCollection);
        /**
         * 期间名称前缀
         */
        data.put("nameprefix", dynamicObject.getString("nameprefix"));
        /**
         * 期间名称主体
         */
        data.put("namemain", dynamicObject.getString("namemain"));
        /**
         * 期间名称后缀
         */
        data.put("namepostfix", dynamicObject.getString("namepostfix"));
        /**
         * 流水号位数
         */
        data.put("serialnumber", dynamicObject.getInt("serialnumber"));

        // With no entries, the begindate and enddate keys are left out.
        if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
            // Sorting after the put still shows in the map, since it holds the same collection
            // object. enddate below is taken from the row with the latest begin date.
            dynamicObjectCollection.sort(Comparator.comparing(ao -> ao.getDate("begindate")));
            Date beginDate = ((DynamicObject) dynamicObjectCollection.get(0)).getDate("begindate");
            Date endDate = ((DynamicObject) dynamicObjectCollection.get(dynamicObjectCollection.size() - 1)).getDate("enddate");
            /**
             * 开始日期
             */
            data.put("begindate", beginDate);

            /**
             * 结束日期
             */
            data.put("enddate", endDate);
        }
        return data;
    }

    /**
     * The "d" pattern gives the day of month without zero padding, e.g. "5", which is the form
     * validateDayIsEqual compares against.
     */
    public static String getDateDay(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("d");
        return sdf.format(date);
    }

    /**
     * Keeps the time of day of the input. Example: any day in February of a common year yields
     * February 28.
     */
    public static Date getDateLastDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        //加一个月，变为下月的1号
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        //减去一天，变为当月最后一天
        calendar.add(Calendar.DATE, -1);
        return calendar.getTime();
    }

    /**
     * "31" stands for the month's last day, whatever its length, so a 30-day month matches on day
     * 30. Any other day must match exactly: "30" does not match February 28.
     */
    public static boolean validateDayIsEqual(Date date, String day) {
        if ("31".equals(day)) {
            if (isMonthLastDay(date)) {
                return true;
            }
        } else {
            if (getDateDay(date).equals(day)) {
                return true;
            }
        }
        return false;
    }


    /**
     * The date is the last of its month only when adding one day lands on day 1.
     */
    public static boolean isMonthLastDay(Date date) {
        Calendar calendar = getDayOfMonth(date, 1);
        return calendar.get(Calendar.DAY_OF_MONTH) == 1;
    }

    /**
     * Moves back one calendar day and keeps the time of day.
     */
    public static Date getYesterday(Date date) {
        Calendar calendar = getDayOfMonth(date, -1);
        return calendar.getTime();
    }

    /**
     * Moves forward one calendar day and keeps the time of day.
     */
    public static Date getTomorrow(Date date) {
        Calendar calendar = getDayOfMonth(date, 1);
        return calendar.getTime();
    }

    /**
     * Uses a fresh Calendar in the default time zone and adds days, not months, across month and
     * year ends.
     */
    private static Calendar getDayOfMonth(Date date, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, amount);
        return calendar;
    }

    /**
     * Mutates the given map by filling its null lock dates. Files that still have no date
     * afterwards are skipped.
     */
    public void lockAttPeriod(Map<Long, Date> lockTo) {
        // Only files with no lock date are looked up. Their stored lockTo values then overwrite
        // those entries, and any of them may still be null.
        List<Long> collect = lockTo.entrySet().stream().filter((unlockTo -> unlockTo.getValue() == null)).map(Map.Entry::getKey).collect(Collectors.toList());
        if (!collect.isEmpty()) {
            List<AttStateInfoBO> stateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(collect);
            lockTo.putAll(stateInfoBOS.stream().collect(HashMap::new, (map, item) -> {
                Date date = map.put(item.getFileBoid(), item.getLockTo());
            }, HashMap::putAll));
        }
        // The key set includes files whose lock date is still null; their schedules are loaded but
        // skipped in the loop below.
        Set<Long> fileBoidSet = lockTo.keySet();
        /**
         * 查询考勤档案排期
         */
        Map<Long, List<DynamicObject>> periodScheduleMap = AttFileScheduleServiceImpl.getInstance()
                .queryAttFileSchedule(fileBoidSet, AttFileScheduleEnum.PERIOD, false);
        /**
         * 存放单据
         */
        DynamicObjectCollection currentCollection = new DynamicObjectCollection();
        /**
         * 需要更新的期间信息
         */
        List<DynamicObject> periodEntryList = Lists.newArrayListWithExpectedSize(16);
        for (Map.Entry<Long, Date> mapEntry : lockTo.entrySet()) {
            Long boId = mapEntry.getKey();
            Date lockDate = mapEntry.getValue();
            List<DynamicObject> schedulePeriodList = periodScheduleMap.get(boId);
            // Schedules that begin after the lock date are left out, so none of their entries are
            // locked.
            if (null != lockDate && !CollectionUtils.isEmpty(schedulePeriodList)) {
                schedulePeriodList.forEach(dynamicObject -> {
                    /**
                     * 排期结束日期不晚于锁定日期 加入待更新集合
                     */
                    if (dynamicObject.getDate("bsled").compareTo(lockDate) <= 0) {
                        // A schedule ending exactly on the lock date also passes the next test and
                        // is added twice. getSavePeriodDy skips entries already at "1" and adds
                        // each period to the result once, so the repeat changes nothing.
                        periodEntryList.add(dynamicObject);
                    }
                    /**
                     * 排期跨越锁定日期时，结束日期调整为锁定日期
                     */
                    if (dynamicObject.getDate("bsled").compareTo(lockDate) >= 0
                            && dynamicObject.getDate("bsed").compareTo(lockDate) <= 0) {
                        // Only the in-memory schedule changes, to limit which entries get locked.
                        // Schedules are not saved here, only the periods in currentCollection.
                        dynamicObject.set("bsled", lockDate);
                        periodEntryList.add(dynamicObject);
                    }
                });

            }
        }
        // Lock passes no map for updated ids, because only the unlock branch of getSavePeriodDy
        // records them.
        getSavePeriodDy(currentCollection, periodEntryList, QUOTE_STATUS_TRUE, null);
        /**
         * 保存操作
         */
        try (TXHandle handle = TX.required()) {
            // The writes share the transaction, so any Throwable rolls all three back and is
            // rethrown as KDBizException.
            try {
                /**
                 * 更新wtp_attperiod实体
                 */
                snapEntryHisSaveHis(currentCollection.stream().toArray(DynamicObject[]::new));
                ATTPERIODHELPER.save(currentCollection);
                /**
                 * 保存更新历史表信息
                 */
                MainEntityType hisEntityType = MetadataServiceHelper.getDataEntityType("wtp_attperiodhis");
                WTCSnapService.snapHisSave(hisEntityType, ATTPERIODHISHELPER, currentCollection);
            } catch (Throwable throwable) {
                // Marks the transaction for rollback before rethrowing, so the partial saves are
                // undone when the handle closes.
                handle.markRollback();
                throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()));
            }
        }

    }

    public void unLockAttPeriod(Map<Long, Date> unLockTo) {
        // As in lockAttPeriod, null dates are filled from stored state info. A date that is still
        // null means the file is unlocked completely.
        List<Long> collect = unLockTo.entrySet().stream().filter((unlockTo -> unlockTo.getValue() == null)).map(Map.Entry::getKey).collect(Collectors.toList());
        if (!collect.isEmpty()) {
            List<AttStateInfoBO> stateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(collect);
            unLockTo.putAll(stateInfoBOS.stream().collect(HashMap::new, (map, item) -> {
                Date date = map.put(item.getFileBoid(), item.getLockTo());
            }, HashMap::putAll));
        }
        Set<Long> fileBoidSet = unLockTo.keySet();
        AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
        attFileScheduleQueryParam.setFileBoIdSet(fileBoidSet);
        // Requests ATT_FILE_ID_QUERY so each schedule carries attfileid.id and
        // attfileid.startdate, which the unlock branch of getSavePeriodDy reads.
        attFileScheduleQueryParam.setProperties(ATT_FILE_ID_QUERY);
        /**
         * 查询考勤档案排期
         */
        Map<Long, List<DynamicObject>> periodScheduleMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.PERIOD, attFileScheduleQueryParam);
        /**
         * 存放单据
         */
        DynamicObjectCollection currentCollection = new DynamicObjectCollection();

        // Filled by getSavePeriodDy with entry id → ids of the files that released it, then read
        // by removeLockedData.
        Map<Long, Set<Long>> updateDate = Maps.newHashMapWithExpectedSize(16);
        /**
         * 需要更新的期间信息
         */
        List<DynamicObject> periodEntryList = Lists.newArrayListWithExpectedSize(16);
        for (Map.Entry<Long, Date> mapEntry : unLockTo.entrySet()) {
            Long fileBoid = mapEntry.getKey();
            Date lockDate = mapEntry.getValue();
            /**
             * 期间信息
             */
            List<DynamicObject> schedulePeriodList = periodScheduleMap.get(fileBoid);
            // A file without schedules contributes nothing.
            if (CollectionUtils.isEmpty(schedulePeriodList)) {
                continue;
            }
            /**
             * 无锁定日期 代表解除档案被锁定
             */
            if (null == lockDate) {
                // With no lock date, every schedule of the file is released.
                periodEntryList.addAll(schedulePeriodList);
                continue;
            }
            /**
             * 从锁定日期的次日开始解锁
             */
            Date finalLockDate = WTCDateUtils.addDays(lockDate, 1);
            // Unlocking starts the day after the lock date. Example: lock date day 10 → schedules
            // starting on day 11 or later are released whole, and a schedule for days 1–20 becomes
            // days 11–20.
            schedulePeriodList.forEach(dynamicObject -> {
                /**
                 * 排期开始日期不早于解锁日期 加入待更新集合
                 */
                if (dynamicObject.getDate("bsed").compareTo(finalLockDate) >= 0) {
                    // A schedule that starts exactly on the first unlocked day passes both tests
                    // and is added twice. getSavePeriodDy skips entries already at "0", so the
                    // repeat is harmless.
                    periodEntryList.add(dynamicObject);
                }
                /**
                 * 排期跨越解锁日期时，开始日期调整为解锁日期
                 */
                if (dynamicObject.getDate("bsed").compareTo(finalLockDate) <= 0
                        && dynamicObject.getDate("bsled").compareTo(finalLockDate) >= 0) {
                    // Only the in-memory schedule copy is adjusted; schedules are not saved.
                    dynamicObject.set("bsed", finalLockDate);
                    periodEntryList.add(dynamicObject);
                }
            });

        }
        /**
         * 设置考勤期间更新结果
         */
        getSavePeriodDy(currentCollection, periodEntryList, QUOTE_STATUS_FALSE, updateDate);
        /**
         * 仍被其他档案锁定的期间明细保持已引用
         */
        removeLockedData(currentCollection, updateDate);

        /**
         * 保存操作
         */
        try (TXHandle handle = TX.required()) {
            // Same transaction layout as in lockAttPeriod: entry history, then the period save,
            // then period history, all rolled back together on any failure.
            try {
                /**
                 * 更新wtp_attperiod实体
                 */
                snapEntryHisSaveHis(currentCollection.stream().toArray(DynamicObject[]::new));
                ATTPERIODHELPER.save(currentCollection);
                /**
                 * 保存更新历史表信息
                 */
                MainEntityType hisEntityType = MetadataServiceHelper.getDataEntityType("wtp_attperiodhis");
                WTCSnapService.snapHisSave(hisEntityType, ATTPERIODHISHELPER, currentCollection);
            } catch (Throwable throwable) {
                handle.markRollback();
                throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()));
            }
        }


    }

    /**
     * 档案排期再锁定数据
     *
     * @param currentCollection 待保存的考勤期间
     * @param updateDate        期间明细ID与解锁档案ID的对应关系
     */
    private void removeLockedData(DynamicObjectCollection currentCollection, Map<Long, Set<Long>> updateDate) {
        // Nothing was released, so no entry needs to be locked again.
        if (currentCollection == null || currentCollection.isEmpty()) {
            return;
        }
        Set<Long> removePeriodEntryIdSet = Sets.newHashSetWithExpectedSize(16);
        HRBaseServiceHelper attPeriodEntryHelper = new HRBaseServiceHelper("wtp_attperiodentry");
        // Loads only the entries just released. Their ids are the keys of updateDate, so each key
        // of the map built below also has a set in updateDate.
        DynamicObject[] attPeriodEntryArr = attPeriodEntryHelper.queryOriginalArray("id,masterid,begindate,enddate",
                                                                new QFilter[]{new QFilter("id", "in", updateDate.keySet())});
        // For each released entry, finds every file whose schedule and validity overlap it,
        // including the files now being unlocked.
        Map<Long, Set<Long>> periodEntryFileIdMap= getPeriodEntryFileIdMap(attPeriodEntryArr);
        Map<Long, DynamicObject> attPeriodEntryMap= Arrays.stream(attPeriodEntryArr).collect(Collectors.toMap(d->d.getLong("id"),
                                                                     Function.identity()));
        // Stored lock dates of all those files; a later item for the same file overwrites an
        // earlier one.
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance()
                .queryAttStateInfoByBoid(periodEntryFileIdMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList()));
        Map<Long, Date> lockToMap = attStateInfoBOS.stream().collect(HashMap::new, (map, item) -> {
            Date date = map.put(item.getFileBoid(), item.getLockTo());
        }, HashMap::putAll);

        for(Map.Entry<Long, Set<Long>> entries: periodEntryFileIdMap.entrySet()){
            Set<Long> fileBoIdSet= entries.getValue();
            Long entryId= entries.getKey();
            Set<Long>updateDateFileBoId = updateDate.get(entryId);
            // Leaves only the other files that still cover the entry; if none remain, the released
            // status stands.
            fileBoIdSet.removeAll(updateDateFileBoId);
            if (CollectionUtils.isEmpty(fileBoIdSet)){
                continue;
            }
            DynamicObject periodEntry= attPeriodEntryMap.get(entryId);
            for (Long fileBoId : fileBoIdSet) {
                Date lockDate = lockToMap.get(fileBoId);
                // The entry stays locked when another file's lock date is on or after the entry's
                // begin date. Example: entry begins on day 1 and another file is locked to day 15
                // → the entry goes back to "1". A null lock date keeps it at "0".
                if (lockDate != null && periodEntry.getDate("begindate").compareTo(lockDate) <=0) {
                    removePeriodEntryIdSet.add(periodEntry.getLong("id"));
                }
            }
        }

        // When no other file still holds a released entry, currentCollection is left as
        // getSavePeriodDy set it.
        if (CollectionUtils.isEmpty(removePeriodEntryIdSet)){
            return;
        }
        for (DynamicObject dynamicObject : currentCollection) {
            DynamicObjectCollection attPeriodEntry = dynamicObject.getDynamicObjectCollection("attperiodentry");
            for (DynamicObject periodEntry : attPeriodEntry) {
                if (removePeriodEntryIdSet.contains(periodEntry.getLong("id"))){
                    // The change is made on the period objects that will be saved, so the stored
                    // status stays "1" for these entries.
                    periodEntry.set("quotestatus","1");
                }
            }
        }
    }

    /**
     * 通过考勤期间明细ID 获取考勤档案
     * @param periodEntryIdSet 考勤期间明细ID
     * @return 期间明细ID与考勤档案ID的对应关系
     */
    public static Map<Long, Set<Long>> getPeriodEntryFileIdMapByPeriodEntryId(Set<Long> periodEntryIdSet){
        // An empty input returns an immutable empty map without querying.
        if (CollectionUtils.isEmpty(periodEntryIdSet)){
            return Collections.emptyMap();
        }
        // Loads the entries with the fields that getPeriodEntryFileIdMap reads: id, masterid and
        // the two dates.
        HRBaseServiceHelper attPeriodEntryHelper = new HRBaseServiceHelper("wtp_attperiodentry");
        DynamicObject[] attPeriodEntryArr = attPeriodEntryHelper.queryOriginalArray("id,masterid,begindate,enddate",
                new QFilter[]{new QFilter("id", "in", periodEntryIdSet)});
        return getPeriodEntryFileIdMap(attPeriodEntryArr);
    }
    /**
     * 考勤期间与考勤档案关联
     *
     * @return 期间明细ID与考勤档案ID的对应关系
     */
    private  static Map<Long, Set<Long>> getPeriodEntryFileIdMap(DynamicObject[] attPeriodEntryArr) {
        // The start time is logged here and the elapsed time at the end.
        long start = System.currentTimeMillis();
        logger.info("AttPeriodService.getPeriodEntryFileIdMap start {}", start);
        Map<Long, Set<Long>> periodEntryAndFileIdMap = Maps.newHashMapWithExpectedSize(16);
        // Entries grouped by masterid, the id of the period they belong to, so each schedule can
        // find its period's entries.
        Map<Long, List<DynamicObject>> attPeriodEntryMap = Arrays.stream(attPeriodEntryArr).collect(Collectors.groupingBy(d -> d.getLong("masterid")));
        Set<Long> periodIdSet = Arrays.stream(attPeriodEntryArr).map(dynamicObject -> dynamicObject.getLong("masterid")).collect(Collectors.toSet());
        AttFileScheduleQueryParam attFileScheduleQueryParam = new AttFileScheduleQueryParam();
        attFileScheduleQueryParam.setProperties(ATT_FILE_ID_QUERY);
        attFileScheduleQueryParam.setLoad(Boolean.FALSE);
        // Schedules are queried by the periods of the given entries, not by file, so every file
        // using those periods is considered.
        attFileScheduleQueryParam.setqFilter(new QFilter("period", "in", periodIdSet));
        List<DynamicObject> filePeriodScheme = AttFileScheduleServiceImpl.getInstance().queryAttFileScheduleByList(
                AttFileScheduleEnum.PERIOD, attFileScheduleQueryParam);
        // Each file's schedules are handled together, and the file id is the value stored for each
        // matching entry.
        Map<Long, List<DynamicObject>> filePeriodSchemeMap = filePeriodScheme.stream().collect(
                Collectors.groupingBy(d -> d.getLong("attfileid.id")));
        for (Map.Entry<Long, List<DynamicObject>> entries : filePeriodSchemeMap.entrySet()) {
            Long fileBoId = entries.getKey();
            for (DynamicObject periodScheme : entries.getValue()) {
                Date bsedDate = periodScheme.getDate("bsed");
                Date blsedDate = periodScheme.getDate("bsled");
                Date startDate = periodScheme.getDate("attfileid.startdate");
                Date endDate = periodScheme.getDate("attfileid.enddate");
                // A schedule whose file lacks a start or end date is skipped, so that file is
                // never linked to an entry.
                if(startDate == null || endDate == null){
                    continue;
                }
                long periodId = periodScheme.getLong("period.id");
                List<DynamicObject> periodEntryArr = attPeriodEntryMap.get(periodId);
                if (CollectionUtils.isEmpty(periodEntryArr)) {
                    continue;
                }
                for (DynamicObject periodEntry : periodEntryArr) {
                    /**
                     * 排期区间与期间明细周期无交叉
                     */
                    Date periodEntryBegin = periodEntry.getDate("begindate");
                    Date periodEntryEnd = periodEntry.getDate("enddate");
                    // Ranges overlap when each starts no later than the other ends; both ends are
                    // inclusive. Example: entry days 1–15 and schedule days 10–31 overlap, while a
                    // schedule from day 16 does not.
                    if (!(bsedDate.compareTo(periodEntryEnd) <=0 && blsedDate.compareTo(periodEntryBegin) >=0)){
                        continue;
                    }
                    /**
                     * 考勤期间和考勤档案无交叉
                     */
                    if (!(startDate.compareTo(periodEntryEnd) <= 0 && endDate.compareTo(periodEntryBegin) >= 0)){
                            // The same inclusive overlap test, applied to the file's own validity,
                            // so a file is linked only to entries that both its schedule and its
                            // validity reach.
                            continue;
                    }
                    // The set is created on first use, so each entry id maps to a non-empty set
                    // with no repeated file ids.
                    Set<Long> fileIdSet = periodEntryAndFileIdMap.get(periodEntry.getLong("id"));
                    if(CollectionUtils.isEmpty(fileIdSet)){
                        fileIdSet = Sets.newHashSetWithExpectedSize(16);
                        fileIdSet.add(fileBoId);
                        periodEntryAndFileIdMap.put(periodEntry.getLong("id"), fileIdSet);
                    }else {
                        fileIdSet.add(fileBoId);
                    }
                }
            }
        }
        long end = System.currentTimeMillis();
        logger.info("AttPeriodService.getPeriodEntryFileIdMap end {},consuming {}", end, end - start);
        return periodEntryAndFileIdMap;
    }

    /**
     * 获取并更新考勤期间明细
     *
     * @param currentCollection 结果集
     * @param periodEntryList   需要要更新的考勤期间明细
     * @param quoteStatus       更新的状态
     * @param updateData        解锁时记录期间明细ID与档案ID的对应关系
     */
    private void getSavePeriodDy(DynamicObjectCollection currentCollection, List<DynamicObject> periodEntryList,
                                 String quoteStatus, Map<Long, Set<Long>> updateData) {
        /**
         * 获取考勤期间
         */
        Map<Long, DynamicObject> periodMap = Arrays.stream(ATTPERIODHELPER.loadDynamicObjectArray((Object[]) periodEntryList.stream().map(dy1 -> dy1.getLong("period.id")).filter(dy1 -> dy1 != 0L).toArray(Long[]::new))).collect(Collectors.toMap(dy1 -> dy1.getLong("id"), Function.identity()));
        // Loaded above in one call for every schedule with a nonzero period.id, keyed by id.
        // Schedules sharing a period edit the same object, so their changes add up on it. With no
        // period found, nothing is collected.
        if (periodMap.isEmpty()) {
            return;
        }
        /**
         * 遍历考勤期间
         */
        for (DynamicObject periodEntry : periodEntryList) {
            /**
             * 获取开始日期
             */
            Date startDate = periodEntry.getDate("bsed");
            /**
             * 获取结束日期
             */
            Date endDate = periodEntry.getDate("bsled");
            // Read only on unlock, which queries attfileid.startdate; on lock it may be absent,
            // and then firstEntry is false.
            Date fileStartDate = periodEntry.getDate("attfileid.startdate");
            // True when the schedule starts on the file's own start date; on unlock, such a
            // schedule releases every overlapping locked entry.
            boolean firstEntry = fileStartDate != null && fileStartDate.compareTo(startDate) == 0;
            /**
             * 获取考勤期间的实体
             */
            DynamicObject period = periodMap.get(periodEntry.getLong("period.id"));
            // A schedule whose period was not loaded, period.id 0 included, is skipped.
            if (period == null) {
                continue;
            }
            DynamicObjectCollection attPeriodEntry = period.getDynamicObjectCollection("attperiodentry");
            /**
             * 是否更新过考勤期间
             */
            boolean updateQuoteStatus = false;
            /**
             * 加锁操作
             */
            if (QUOTE_STATUS_TRUE.equals(quoteStatus)) {
                /**
                 * lock 操作
                 */
                for (DynamicObject dy : attPeriodEntry) {
                    // Locks each entry not yet at "1" that overlaps the schedule range, both ends
                    // inclusive. Example: schedule days 1–10 locks an entry for days 10–20 as
                    // well.
                    if (!QUOTE_STATUS_TRUE.equals(dy.getString("quotestatus"))
                            && dy.getDate("begindate").compareTo(endDate) <= 0
                            && dy.getDate("enddate").compareTo(startDate) >= 0) {
                        dy.set("quotestatus", quoteStatus);
                        updateQuoteStatus = true;
                        logger.info("quoteStatus Changed quoteStatus = {},periodEntryId = {}", quoteStatus, dy.getLong("id"));
                    }
                }
            } else {
                /**
                 * unLock 操作
                 * 记录被解锁的期间明细及对应档案id
                 */
                for (DynamicObject dy : attPeriodEntry) {
                    /**
                     * 判断是否锁定
                     */
                    boolean update = !QUOTE_STATUS_FALSE.equals(dy.getString("quotestatus"))
                            && dy.getDate("begindate").compareTo(endDate) <= 0
                            && dy.getDate("enddate").compareTo(startDate) >= 0;

                    // Apart from the file's first schedule, only entries that begin on or after
                    // the schedule start are released. Example: unlocking from day 11, an entry
                    // for days 1–15 stays locked, since part of it is still inside the locked
                    // range.
                    if (update && (firstEntry || dy.getDate("begindate").compareTo(startDate) >= 0)) {
                        dy.set("quotestatus", quoteStatus);
                        // Records which file released the entry, so removeLockedData can leave
                        // that file out when it looks for other locks. The map is required in this
                        // branch.
                        Set<Long> updateDataFileBoIdSet = updateData.get(dy.getLong("id"));
                        if (CollectionUtils.isEmpty(updateDataFileBoIdSet)) {
                            updateDataFileBoIdSet = Sets.newHashSetWithExpectedSize(16);
                            updateDataFileBoIdSet.add(periodEntry.getLong("attfileid.id"));
                            updateData.put(dy.getLong("id"), updateDataFileBoIdSet);
                        } else {
                            updateDataFileBoIdSet.add(periodEntry.getLong("attfileid.id"));
                        }
                        updateQuoteStatus = true;
                        logger.info("quoteStatus Changed quoteStatus = {},periodEntryId = {}", quoteStatus, dy.getLong("id"));
                    }
                }
            }
            /**
             * 产生了更新结果时将更新结果合入结果集
             */
            if (updateQuoteStatus && !currentCollection.contains(period)) {
                // A period touched by several schedules is added only once.
                currentCollection.add(period);
            }
        }
    }

    /**
     * For each period, writes history rows for the entries that differ from storage. A period that
     * is not stored yet has a copy of all its entries snapshotted; a null array does nothing.
     */
    public static void snapEntryHisSaveHis(DynamicObject[] dataEntities) {
        if (dataEntities == null) return;
        Arrays.stream(dataEntities).forEach(dynamic -> {
            /** 获取主键ID */
            Long id = (Long) dynamic.getPkValue();
            /** 获取考勤期间明细 */
            DynamicObjectCollection dynamicObjectCollection = dynamic.getDynamicObjectCollection("attperiodentry");
            // A period without an entry collection writes no history.
            if (dynamicObjectCollection != null) {
                DynamicObjectCollection currentCollection = new DynamicObjectCollection();
                HRBaseServiceHelper filePeriodEntry = new HRBaseServiceHelper("wtp_attperiod");
                // The stored record is loaded by id; its entries, keyed by primary key, are the
                // baseline for comparison.
                if (id != null && filePeriodEntry.isExists(id)) {
                    DynamicObject dynamicObject = filePeriodEntry.loadSingle(id);
                    /** 获取考勤期间的明细 */
                    DynamicObjectCollection dynamicObjectDbCollection = dynamicObject.getDynamicObjectCollection("attperiodentry");
                    /** 声明更新明细的历史Map */
                    Map<Long, DynamicObject> map = new HashMap<>(dynamicObjectDbCollection.size());
                    map.putAll(dynamicObjectDbCollection.stream().collect(Collectors.toMap(key -> (Long) key.getPkValue(), value -> value)));
                    // Keeps the entries that are new or have a changed field; an entry with no
                    // stored counterpart counts as changed.
                    currentCollection = dynamicObjectCollection.stream().filter(ob -> (ob.getPkValue() != null || (Long) ob.getPkValue() != 0L) && !attperiodEntryEqualValues(ob, map.get((Long) ob.getPkValue())))
                            .collect(Collectors.toCollection(DynamicObjectCollection::new));
                } else {
                    // For a period without a stored record, every entry is new, so a copy of the
                    // whole collection is snapshotted.
                    currentCollection = (DynamicObjectCollection) dynamicObjectCollection.clone();
                }
                // No history call is made when nothing changed.
                if (!CollectionUtils.isEmpty(currentCollection)) {
                    MainEntityType hisEntityType = MetadataServiceHelper.getDataEntityType(WTP_ATTPERIODENTRYHIS);
                    HRBaseServiceHelper hisHelper = new HRBaseServiceHelper(WTP_ATTPERIODENTRYHIS);
                    WTCSnapService.snapHisSave(hisEntityType, hisHelper, currentCollection);
                }
            }
        });
    }

    /**
     * For rows whose date-attribution rule record has iscurrentversion "0", replaces the rule's id
     * with that record's boid. Other rows keep their id.
     */
    public static void handleBoName(DynamicObjectCollection dynamicObjectCollection) {
        // 非空判断
        if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
            return;
        }
        // 获取日期归属规则
        HRBaseServiceHelper wtpmhsHelper = new HRBaseServiceHelper("wtp_mhsascription");
        // Rows without a rule are left out of the lookup and stay unchanged.
        Set<Long> idSets = dynamicObjectCollection.stream().map(dynamicObject -> dynamicObject.getDynamicObject("mhsa"))
                .filter(Objects::nonNull).map(d -> d.getLong(ID)).collect(Collectors.toSet());
        QFilter qFilter1 = new QFilter(ID, "in", idSets);
        // Only records whose iscurrentversion is "0" are remapped; current-version records are
        // never loaded here.
        QFilter qFilter2 = new QFilter(ISCURRENTVERSION, "=", "0");
        DynamicObject[] dynamicObjects = wtpmhsHelper.loadDynamicObjectArray(new QFilter[]{qFilter1, qFilter2});
        // No matching records means nothing to remap.
        if (null == dynamicObjects || dynamicObjects.length == 0) {
            return;
        }

        // 日期归属规则ID与业务ID
        Map<Long, Long> ruleIdBoIdMap = new HashMap<>(16);

        for (DynamicObject obj : dynamicObjects) {
            Long boId = obj.getLong("boid");
            Long id = obj.getLong(ID);
            ruleIdBoIdMap.put(id, boId);
        }

        Long id;
        for (DynamicObject obj : dynamicObjectCollection) {
            DynamicObject mhsa = obj.getDynamicObject(MHSA);
            if (null != mhsa) {
                id = mhsa.getLong(ID);
                Long boId = ruleIdBoIdMap.get(id);
                // The id is replaced only when a boid was found for it.
                if (boId != null) {
                    mhsa.set(ID, boId);
                }
                // Puts the changed rule object back on the row.
                obj.set(MHSA, mhsa);
            }
        }
    }
    /**
     * TRUE only when the stored counterpart exists and every field of ENTRY_UPDATE_NAMES that the
     * row type has is equal by Objects.equals. Any other field may differ.
     */
    private static Boolean attperiodEntryEqualValues(DynamicObject oneObject, DynamicObject twoObject) {
        AtomicReference<Boolean> flag = new AtomicReference<>(Boolean.TRUE);
        // 更新明细实体没有进行查询到数据库实体返回false
        if (Objects.isNull(twoObject)) {
            // A missing stored row makes the entry count as changed.
            flag.set(Boolean.FALSE);
            return flag.get();
        }
        DataEntityPropertyCollection dataEntityPropertyCollection = oneObject.getDataEntityType().getProperties();
        // The return inside the lambda ends only the current property; later properties are still
        // visited, but the flag never goes back to TRUE.
        dataEntityPropertyCollection.stream().forEach(property -> {
            String propertyName = property.getName();
            /** 仅仅比较相关的属性字段 */
            if (ENTRY_UPDATE_NAMES.contains(propertyName)) {
                if (!Objects.equals(oneObject.get(propertyName), twoObject.get(propertyName))) {
                    flag.set(Boolean.FALSE);
                    return;
                }
            }
        });
        return flag.get();
    }

    /**
     * 判断传入时间是否重叠：开始日期落在区间内返回false，结束日期落在区间外返回true
     *
     * @param beginTemp 区间开始日期
     * @param endTemp   区间结束日期
     * @param beginDate 开始日期
     * @param endDate   结束日期
     * @return 不重叠返回true
     */
    public static boolean validateBeginEndDateSection(Date beginTemp, Date endTemp,
                                                      Date beginDate, Date endDate) {
        // When the reference range lacks either bound, any dates count as not overlapping.
        if (beginTemp != null && endTemp != null) {
            // Compared in milliseconds, inclusive at both ends. Example: range days 1–10,
            // candidate days 5–20 → begin is inside, so false.
            if (beginDate.getTime() >= beginTemp.getTime() && beginDate.getTime() <= endTemp.getTime()) {
                return false;
            }
            // Reached only when the begin is outside the range. Example: range days 1–10,
            // candidate days 0–5 → end inside → false; candidate days 11–20 → true.
            return endDate.getTime() < beginTemp.getTime() || endDate.getTime() > endTemp.getTime();
        }

        return true;
    }

    /**
     * 判断期间名称编码是否满足校验
     *
     * @param value 字符串
     * @return 满足校验返回true，反之返回false
     */
    public static boolean validateCodeOrName(String value) {
        /** 增加特殊字符校验 */
        if (!validateSpecialCharacters(value)) {
            // An empty value fails here, before the character check below is reached.
            return false;
        }
        if (HRStringUtils.isNotEmpty(value)) {
            value = value.trim();
            // Trimmed before matching, so surrounding whitespace does not affect this step.
            // Example: "AB-01" passes, while "AB 01" fails because space is not in the allowed
            // set.
            return Pattern.matches(NUMBER_REGULAR_EXPRESSION, value);
        }
        return true;
    }

    /**
     * 校验字段英文以及内部特殊字符
     */
    public static boolean validateSpecialCharacters(String value) {
        if (HRStringUtils.isEmpty(value)) {
            return false;
        }
        // The pattern is compiled again on every call.
        Pattern compile = Pattern.compile(SPECIAL_CHARACTERS_EXPRESSION);
        Matcher matcher = compile.matcher(value);
        // Example: "A B" passes, while " AB" fails because of the leading whitespace.
        return matcher.find();
    }

    /**
     * 获取期间名称前缀默认值
     */
    public static String getDefaultNamePrefix(String namePrefix, String number) {
        // A prefix that is already set is kept as it is.
        if (HRStringUtils.isNotEmpty(namePrefix)) {
            return namePrefix;
        }
        // 当前考勤类型的期间编码为空则返回空
        if (HRStringUtils.isEmpty(number)) {
            // Returns the empty or null number as it is, so the prefix stays empty.
            return number;
        }
        // A number with whitespace or characters outside the allowed set yields an empty prefix.
        if (!AttPeriodService.validateCodeOrName(number)) {
            return "";
        }
        // Example: "AB" → "AB-", and "ABCDEFG" → "ABCDE-". A five-character number such as "AB-01"
        // keeps all five characters: "AB-01-".
        return number.length() <= INT_FIVE ? number + "-" : number.substring(0, INT_FIVE) + "-";
    }

    /**
     * 获得月循环一个周期
     */
    public static Date cycleMonth(Calendar beginCalendar, Calendar endCalendar, boolean isLastDay) {
        // Returns the current period's begin date and moves both calendars along: beginCalendar to
        // the next period's begin and endCalendar to this period's end. The caller must keep
        // passing the same calendars.
        Date beginDate;
        beginDate = beginCalendar.getTime();
        // Calendar clamps the day when the next month is shorter, e.g. day 31 plus one month lands
        // on day 30 in a 30-day month.
        beginCalendar.add(Calendar.MONTH, 1);
        /**
         * 以月末为起始日时调整为当月最后一天
         */
        if (isLastDay){
            // When isLastDay is set, the next begin is the last day of the next month, so periods
            // keep starting on month ends after a short month.
            int actualMaximum = beginCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            beginCalendar.set(Calendar.DAY_OF_MONTH, actualMaximum);
        }
        // The current period ends one day before the next begins. Example: begin on day 15 without
        // isLastDay → next begin on day 15 of the next month, and the end on day 14.
        endCalendar.setTime(beginCalendar.getTime());
        endCalendar.add(Calendar.DATE, -1);
        return beginDate;
    }

    /**
     * 半月循环
     */
    public static Date cycleHalfMonth(Map<String, Object> data, Calendar beginCalendar) {
        // Returns the current begin date and moves beginCalendar to the next half-month start; the
        // caller derives the end.
        Date beginDate = beginCalendar.getTime();
        // Both start days are read as day-of-month strings, and parseInt throws on non-numeric
        // values.
        String firstPeriodDate = (String) data.get("firstperioddate"); // 首考勤期间起始日
        String secondPeriodDate = (String) data.get("secondperioddate"); // 次期间起始日

        boolean monthTemp = true;// 首期间起始日不晚于次期间起始日时，两个期间在同一个月内开始
        // When the first start day is later than the second, a cycle starts in one month and its
        // second half in the next.
        if (Integer.parseInt(firstPeriodDate) > Integer.parseInt(secondPeriodDate)) {
            monthTemp = false;
        }
        // The current begin is on the first start day, where "31" stands for the month's last day;
        // otherwise it is taken to be on the second start day.
        if (validateDayIsEqual(beginDate, firstPeriodDate)) {
            if (monthTemp) {
                // "31" as the second start day means month end, so day 31 is never set directly in
                // a shorter month. Example: first day 1, second day 16 → a begin on day 1 moves to
                // day 16 of the same month.
                if ("31".equals(secondPeriodDate)) {
                    beginCalendar.setTime(getDateLastDay(beginDate));
                } else {
                    beginCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(secondPeriodDate));
                }
            } else {
                // Example: first day 16, second day 1 → a begin on day 16 moves to day 1 of the
                // next month.
                beginCalendar.add(Calendar.MONTH, 1);
                beginCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(secondPeriodDate));
            }
        } else {
            if (monthTemp) {
                // Example: first day 1, second day 16 → a begin on day 16 moves to day 1 of the
                // next month.
                beginCalendar.add(Calendar.MONTH, 1);
                beginCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(firstPeriodDate));
            } else {
                // Example: first day 16, second day 1 → a begin on day 1 moves to day 16 of the
                // same month; a first day of "31" moves it to the month's last day instead.
                if ("31".equals(firstPeriodDate)) {
                    beginCalendar.setTime(getDateLastDay(beginDate));
                } else {
                    beginCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(firstPeriodDate));
                }
            }
        }
        // The returned date was read before beginCalendar moved, so it is the start of the period
        // that just ended.
        return beginDate;
    }
}
