/*
 * Checks the quota conversion entry rows of a data entity and returns localized error messages,
 * with an empty result meaning the entity passed. entryOverlapValidator first sorts the rows by
 * seq to check the first row's start, then re-sorts them by begintime to check each range and the
 * gap between neighbours. entryEmptyValidator needs rows only for one method and type combination.
 * Callers share one instance from getInstance, and the class declares no instance fields.
 */
package kd.wtc.wtp.business.quota;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.wtc.wtp.constants.quota.QTInConversionConstants;
import kd.wtc.wtp.enums.quota.ConverMethodEnum;

/**
 * @description：定额折算分录校验类
 */
public class QTInConversionHelper implements QTInConversionConstants {
    /**
     * Eagerly built singleton; getInstance always returns this same object.
     */
    private final static QTInConversionHelper QTINCONVERSIONHELPER = new QTInConversionHelper();

    public static QTInConversionHelper getInstance() {
        return QTINCONVERSIONHELPER;
    }

    /**
     * 校验规则
     * 0、按排序号排列的首行分录开始日期须为1。
     * 1、开始日期不能晚于结束日期。
     * 2、按开始日期排序后，相邻分录的日期不能重叠。
     *
     * @param dataEntity 数据
     * @return List<String>
     */
    public List<String> entryOverlapValidator(DynamicObject dataEntity) {
        // 跳过无分录屏蔽字段
        if (!dataEntity.containsProperty("qtinconverentry")) {
            // Collections.emptyList is immutable, so callers must not add to the list returned on
            // this path or the next.
            return Collections.emptyList();
        }
        DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection("qtinconverentry");
        // 分录为空
        if (CollectionUtils.isEmpty(entrys)) {
            return Collections.emptyList();
        }
        // 按排序字段排序
        List<DynamicObject> entryList = entrys.stream().sorted(Comparator.comparing(dy -> dy.getInt("seq")))
                .collect(Collectors.toList());
        List<String> errorMsg = new ArrayList<>(entryList.size());
        // The empty case has already returned, so get(0) exists; this is the row with the lowest
        // seq, which may not have the lowest begintime.
        int firstBeginTime = entryList.get(0).getInt("begintime");
        if(firstBeginTime != 1){
            errorMsg.add(ResManager.loadKDString("首行分录的开始日期需录入参数[1]。", "QTInConversionHelper_0", "wtc-wtp-business", new Object[0]));
        }
        // 按开始时间正序排序
        List<DynamicObject> entrySorted = entryList.stream().sorted(Comparator.comparing(dy -> dy.getInt("begintime")))
                .collect(Collectors.toList());
        for (int i = 0; i < entrySorted.size(); i++) {
            int endTime = entrySorted.get(i).getInt("endtime");
            int beginTime = entrySorted.get(i).getInt("begintime");
            int seq = entrySorted.get(i).getInt("seq");
            // 开始时间不能晚于结束时间
            if (beginTime > endTime) {
                // The reported row number is the entry's seq, not its position in the sorted list.
                errorMsg.add(String.format(Locale.ROOT, ResManager.loadKDString("第%s行分录中开始日期不能晚于结束日期。", "QTInConversionHelper_1", "wtc-wtp-business", new Object[0]), seq));
            }
            // 相邻分录的日期不能重叠
            if(i + 1 < entrySorted.size()){
                int seqN = entrySorted.get(i + 1).getInt("seq");
                int beginTimeN = entrySorted.get(i + 1).getInt("begintime");
                // Ranges count both ends: rows 1–10 and 10–20 clash because 10 >= 10, so the next
                // row must begin at 11 or later; a gap such as 1–10 then 15–20 passes.
                if(endTime >= beginTimeN){
                    errorMsg.add(String.format(Locale.ROOT, ResManager.loadKDString("第%1$s行分录结束日期和第%2$s行分录的开始日期有重叠。", "QTInConversionHelper_2", "wtc-wtp-business", new Object[0]), seq, seqN));
                }
            }
        }
        return errorMsg;
    }

    /**
     * 校验规则
     * 0、折算方式为按月或按期间折算，且折算类型为B时，分录数据不能为空。
     *
     * @param dataEntity 数据
     * @return String
     */
    public String entryEmptyValidator(DynamicObject dataEntity) {
        String msg = "";
        // Despite its name, this flag is true when the conversion method is by month or by period.
        boolean convertype = ConverMethodEnum.CONVER_MONTH.getCode().equals(dataEntity.getString("convermethod")) || ConverMethodEnum.CONVER_PERIOD.getCode().equals(dataEntity.getString("convermethod"));
        boolean part = "B".equals(dataEntity.getString("convertype"));
        DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection("qtinconverentry");
        if(convertype && part && CollectionUtils.isEmpty(entrys)){
            msg = ResManager.loadKDString("分录数据不能为空。", "QTInConversionHelper_4", "wtc-wtp-business", new Object[0]);
        }
        // An empty string means the check passed; otherwise it holds the one message.
        return msg;
    }
}
