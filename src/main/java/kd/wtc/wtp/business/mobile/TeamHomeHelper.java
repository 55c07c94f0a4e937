/*
 * Looks up workbench attendance statistics schemes and rules through two HRBaseServiceHelper
 * instances, and checks how many statistic, ranking and chart entries a configuration shows on
 * each terminal. Scheme lookups keep enabled schemes of workspace B that cover the given admin
 * orgs, take the most recently modified match, and reduce a miss to the id 0. checkDisplay sends
 * an entry collection, by its type key, to one of three collectors. Each collector walks the rows
 * and calls fill to split the shown rows into a mobile list and a PC list, whose sizes are then
 * compared with fixed limits. The two date helpers wrap WTCDateUtils and WTCHisServiceHelper.
 */
package kd.wtc.wtp.business.mobile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * description: 工作台考勤统计方案辅助类
 */
public class TeamHomeHelper {

    /**
     * Shared by every scheme query in this class; bound to the wtp_mobilescheme entity, while the
     * rule helper below reads wtp_mobilerule.
     */
    private static HRBaseServiceHelper schemeServiceHelper = new HRBaseServiceHelper("wtp_mobilescheme");
    private static HRBaseServiceHelper ruleServiceHelper = new HRBaseServiceHelper("wtp_mobilerule");

    //考勤统计方案查询属性
    public static final String PLAN_DY_SQL_FILED = "id,name,teammobilerule,adminorgentry.adminorgname";

    /**
     * 查询有效的工作台考勤统计方案
     * @return 方案集合
     */
    private static DynamicObject[] getAllTeamMobileScheme(){
        // Starts from the history-validity filter and narrows it to workspace B; only the
        // attfilebaserange property is selected.
        QFilter filter = WTCHisServiceHelper.statusValidQFilter();
        filter.and(new QFilter("workspace", "=", "B"));
        DynamicObject[] schemes = schemeServiceHelper.query("attfilebaserange", filter.toArray());
        return schemes;
    }


    /**
     * 根据组织ids查询工作台考勤统计方案
     * @param adminOrgIds   所有组织id
     * @return  集合
     */
    public static DynamicObject[] queryTeamMobileSchemeByAdminOrgId(Set<Long> adminOrgIds, String selectProperties){
        QFilter filter = new QFilter("enable", "=", "1");
        QFilter adminOrgIdFilter = new QFilter("adminorgentry.adminorgname", "in", adminOrgIds);
        QFilter teamFilter = new QFilter("workspace", "=", "B");
        // All three filters are ANDed, and the "modifytime desc" order puts the most recently
        // modified scheme at index 0, which queryTeamMobileSchemeByAdminOrgIdList relies on.
        return schemeServiceHelper.query(selectProperties, new QFilter[]{filter, adminOrgIdFilter,teamFilter}, "modifytime desc");
    }

    /**
     * 查询最近修改的工作台考勤统计方案
     * @param adminOrgIdList 组织集合
     * @return 工作台考勤统计方案
     */
    public static DynamicObject queryTeamMobileSchemeByAdminOrgIdList(List<Long> adminOrgIdList, String selectProperties){
        // Converting to a set collapses duplicate org ids before the "in" filter; the scheme
        // returned is the newest one matching any of the orgs.
        DynamicObject[] dynamicObjects = queryTeamMobileSchemeByAdminOrgId(new HashSet<>(adminOrgIdList), selectProperties);
        return dynamicObjects == null || dynamicObjects.length == 0 ? null : dynamicObjects[0];
    }


    /**
     * 查询工作台规则
     * @param ruleId 规则id
     * @return dy
     */
    public static DynamicObject queryTeamMobileRule(long ruleId){
        String selectProperties = "id,number,workspace";
        return ruleServiceHelper.queryOne(selectProperties, ruleId);
    }


    /**
     * 根据组织集合id查询工作台考勤统计方案id
     * @param adminOrgIdList 组织集合
     * @return 统计方案id
     */
    public static long queryTeamSchemeIdByAdminOrgIdList(List<Long> adminOrgIdList){
        // An empty org list returns 0 without a query, the same value returned when no scheme
        // matches.
        if(CollectionUtils.isEmpty(adminOrgIdList)){
            return 0;
        }
        //查询统计方案
        DynamicObject planDy = TeamHomeHelper.queryTeamMobileSchemeByAdminOrgIdList(adminOrgIdList,PLAN_DY_SQL_FILED);
        if(planDy == null){
            return 0;
        }
        // Reads the id property of the newest matching scheme, selected through PLAN_DY_SQL_FILED.
        return WTCDynamicObjectUtils.getBaseDataId(planDy, "id");
    }


    /**
     * 根据考勤统计规则id查询是否展示工作看板
     * @param pkId 规则id
     * @return 是否展示     true|false
     */
    public static boolean isShowBoardByPkid(Long pkId){
        // Only the showboard property is loaded; a rule that is not found gives null, which
        // isShowBoard turns into false.
        DynamicObject dynamicObjects = ruleServiceHelper.queryOne("showboard", pkId);
        return isShowBoard(dynamicObjects);
    }

    /**
     *考勤统计规则是否展示工作看板
     * @param dynamicObject  考勤统计规则
     * @return 是否展示     true|false
     */
    public static boolean isShowBoard(DynamicObject dynamicObject){
        // A null rule counts as not showing the board.
        return dynamicObject !=null && dynamicObject.getBoolean("showboard");
    }

    /**
     * 给定日期加几个月
     * @param date
     * @param value
     * @return
     */
    public static Date addMonth(Date date,int value){
        // The unit code 2 is passed through unchanged to WTCDateUtils.add, and a negative value
        // moves the date backwards.
        return WTCDateUtils.add(date, 2, value);
    }


    /**
     * 系统日期的前一天
     * @return
     */
    public static Date getSysPreDate(){
        // Based on WTCHisServiceHelper.getNowDate rather than the JVM clock, minus one day.
        return WTCDateUtils.addDays(WTCHisServiceHelper.getNowDate(), -1);
    }

    /**
     * 方法实现了一个逻辑检查，用于验证考勤统计显示配置是否符合要求。
     *
     * 移动端考勤统计<=9个。
     * 网页端考勤统计<=12个。
     * @param entryEntity
     * @param type 实体标识：1.考勤统计 2.统计图表3.排行榜
     * @return
     */
    public static String checkDisplay(DynamicObjectCollection entryEntity,String type){
        // The type must not be null, because a switch on a null String throws
        // NullPointerException; a key that is not recognised falls to default and passes.
        switch (type){
        case "entryentity":
        {
            List<String> pcDisplayList = Lists.newArrayListWithExpectedSize(10);
            List<String> mobileDisplayList = TeamHomeHelper.getDisplayList(entryEntity,pcDisplayList);
            // The mobile limit is checked first, so when both lists are too long only the mobile
            // message comes back. For example, 10 rows with display "true" and terminal "2" make
            // mobile size 10, which is more than 9, so the mobile message is returned.
            if(mobileDisplayList.size() > 9){
                return ResManager.loadKDString("移动端考勤统计最多显示9个。", "DaiPerStaConfigEdit_0", "wtc-wtp-business", new Object[0]);
            }
            if(pcDisplayList.size() > 12){
                return ResManager.loadKDString("网页端考勤统计最多显示12个。", "DaiPerStaConfigEdit_5", "wtc-wtp-business", new Object[0]);
            }
            break;
        }
        case "rankentryentity":{
            List<String> pcRankDisplayList = Lists.newArrayListWithExpectedSize(10);
            List<String> mobileRankDisplayList = TeamHomeHelper.getRankDisplayList(entryEntity,pcRankDisplayList);
            if(mobileRankDisplayList.size() > 6){
                return ResManager.loadKDString("移动端排行榜最多显示6个。", "DaiPerStaConfigEdit_1", "wtc-wtp-business", new Object[0]);
            }
            if(pcRankDisplayList.size() > 6){
                return ResManager.loadKDString("网页端排行榜最多显示6个。", "DaiPerStaConfigEdit_2", "wtc-wtp-business", new Object[0]);
            }
            break;
        }
        case "chartentryentity":{
            List<String> pcChartDisplayList = Lists.newArrayListWithExpectedSize(10);
            List<String> mobileChartDisplayList = TeamHomeHelper.getChartDisplayList(entryEntity, pcChartDisplayList);
            if(mobileChartDisplayList.size() > 6){
                return ResManager.loadKDString("移动端统计图表最多显示6个。", "DaiPerStaConfigEdit_3", "wtc-wtp-business", new Object[0]);
            }
            if(pcChartDisplayList.size() > 6){
                return ResManager.loadKDString("网页端统计图表最多显示6个。", "DaiPerStaConfigEdit_4", "wtc-wtp-business", new Object[0]);
            }
            break;
        }
        default:{
            return "";
        }
        }
        // An empty string means the check passed; callers tell success from failure by this value.
        return "";
    }

    /**
     * 获取统计图表显示哪些移动端，哪些网页端
     * @param entryEntity
     * @param pcChartDisplayList
     * @return
     */
    private static List<String> getChartDisplayList(DynamicObjectCollection entryEntity, List<String> pcChartDisplayList) {
        ArrayList<String> mobileChartDisplayList = Lists.newArrayListWithCapacity(10);
        // Each row is counted once on each terminal it targets, so a dual-terminal row counts
        // toward both limits.
        for (DynamicObject obj: entryEntity) {
            String display = obj.getString("chartdisplay");
            String terminal = obj.getString("chartterminal");
            fill(pcChartDisplayList, mobileChartDisplayList, display, terminal);
        }
        return mobileChartDisplayList;
    }

    /**
     * 获取排行榜显示哪些移动端，哪些网页端
     * @param entryEntity
     * @param pcRankDisplayList
     * @return
     */
    private static List<String> getRankDisplayList(DynamicObjectCollection entryEntity, List<String> pcRankDisplayList) {
        ArrayList<String> mobileRankDisplayList = Lists.newArrayListWithCapacity(10);
        for (DynamicObject obj: entryEntity) {
            String display = obj.getString("rankdisplay");
            String terminal = obj.getString("rankterminal");
            fill(pcRankDisplayList, mobileRankDisplayList, display, terminal);
        }
        return mobileRankDisplayList;
    }


    /**
     * 获取考勤统计显示哪些移动端，哪些网页端
     * @param entryEntity
     * @param pcDisplayList
     * @return
     */
    private static List<String> getDisplayList(DynamicObjectCollection entryEntity, List<String> pcDisplayList) {
        ArrayList<String> mobileDisplayList = Lists.newArrayListWithCapacity(10);
        for (DynamicObject obj: entryEntity) {
            String display = obj.getString("display");
            String terminal = obj.getString("terminal");
            fill(pcDisplayList, mobileDisplayList, display, terminal);
        }
        return mobileDisplayList;
    }

    /**
     * 进行显示哪些端的处理
     * @param pcDisplayList
     * @param mobileDisplayList
     * @param display
     * @param terminal
     */
    private static void fill(List<String> pcDisplayList, ArrayList<String> mobileDisplayList, String display, String terminal) {
        // Only rows whose display string is exactly "true" count; other values, including null,
        // are skipped. Only the list sizes matter to checkDisplay, so the added value is always
        // "true".
        if("true".equals(display)){
            // A terminal other than "2", "1" or "0", such as null, adds the row to neither list.
            if ("2".equals(terminal)) {
                // "使用端"为"双端"的，场景加入到列表里
                mobileDisplayList.add(display);
                pcDisplayList.add(display);
            } else if ("1".equals(terminal)) {
                // "使用端"为"移动端"的，场景加入到移动列表里
                mobileDisplayList.add(display);
            } else if ("0".equals(terminal)) {
                // "使用端"为"PC端"的，场景加入到PC列表里
                pcDisplayList.add(display);
            }
        }
    }
}
