/*
 * Copies the wtp_param system parameter data of each organization from t_bas_sysparameter on the
 * sys route into t_wtp_sysparamrecord on the wtc route, as a scheduled upgrade task. process calls
 * beforeProcess, which reads both tables and builds one insert row for each organization that the
 * target table does not yet hold. process then writes all of those rows in a single batch.
 * Organizations that already have a record are skipped, so running the task again adds nothing for
 * them.
 */
package kd.wtc.wtp.business.task.upgrade.sysparam;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class SysParamInitUpgrade extends AbstractWtcTaskUpgrade {
    private static final Log LOGGER = LogFactory.getLog(SysParamInitUpgrade.class);
    /**
     * The subquery looks up the console id of the enabled wtp_param form, and only rows with view
     * type '26' are read.
     */
    private static final String QUERY_BAS_SYSPARAM_SQL = "select forgid ,fdata from t_bas_sysparameter where fparamid =(select fid from t_bas_sysparaconsole where fformid ='wtp_param' and fenabled ='1') and fviewtypeid ='26';";
    private static final String QUERY_WTP_SYSPARAMRECORD_SQL = "select forgid ,fdata from t_wtp_sysparamrecord";
    private static final String INSERT_WTP_SYSPARAMRECORD_SQL = "insert into t_wtp_sysparamrecord(fid,forgid,fdata,fcreatetime,fmodifytime) values(?,?,?,?,?)";
    @Override
    protected String getJobId() {
        return "3FWPN9EEDSQ5";
    }

    @Override
   protected String getScheduleId() {
        return "3FWPY1CP/UJQ";
    }

    @Override
    protected boolean process(){
        //把t_bas_sysparameter中的参数数据初始化到新的存储表t_wtp_sysparamrecord中
        LOGGER.info("WtpSysParamInitUpgrade.start");
        List<Object[]> paramList = beforeProcess();
        // An empty list means nothing is left to migrate, so the task reports success without
        // opening a write on the wtc route.
        if(CollectionUtils.isEmpty(paramList)){
            return true;
        }
        try {
            DBRoute wtcDbRoute = new DBRoute("wtc");
            HRDBUtil.executeBatch(wtcDbRoute,INSERT_WTP_SYSPARAMRECORD_SQL,paramList);
            return true;
        }catch (Exception ex){
            LOGGER.warn("WtpSysParamInitUpgrade.process error",ex);
            throw new KDException(ex,new ErrorCode("WtpSysParamInitUpgrade error","WtpSysParamInitUpgrade.process error"));
        }
    }

    /**
     * 查询尚未迁移的参数数据，组装插入参数
     */
    private List<Object[]> beforeProcess() {
        DBRoute sysDbRoute = new DBRoute("sys");
        DBRoute wtcDbRoute = new DBRoute("wtc");
        // 查询引入的数据放到新的存储表中
        List<Object[]> list = Lists
                .newArrayListWithExpectedSize(10);
        // Try-with-resources closes both datasets, even when reading them throws.
        try (DataSet basSysParamDataSet = HRDBUtil.queryDataSet("bas", sysDbRoute, QUERY_BAS_SYSPARAM_SQL, null);
            DataSet wtpSysParamDataSet = HRDBUtil.queryDataSet("wtp", wtcDbRoute, QUERY_WTP_SYSPARAMRECORD_SQL, null)){
            // 查询t_wtp_sysparamrecord表中是否已经存在记录
            Set<Long> existOrgIdSet = Sets.newHashSetWithExpectedSize(16);
            // Collects the organization ids already present in the target table, so that the
            // source loop can skip them.
            while(wtpSysParamDataSet.hasNext()){
                Row row = wtpSysParamDataSet.next();
                existOrgIdSet.add(row.getLong("forgid"));
            }
            //查询t_bas_sysparameter引入的数据
            Map<Long,String> map = Maps.newHashMapWithExpectedSize(16);
            while(basSysParamDataSet.hasNext()){
                Row row = basSysParamDataSet.next();
                Long orgId = row.getLong("forgid");
                //如果t_wtp_sysparamrecord表中已经存在该记录，则不进行升级,避免重复执行
                if(existOrgIdSet.contains(orgId)){
                    continue;
                }
                String data = row.getString("fdata");
                // When the source has several rows for one organization, put keeps the last row
                // read, so each organization gets one insert row.
                map.put(orgId,data);
            }
            // One global id is drawn for each map entry. The index walks the ids in entry order:
            // for three entries, ids[0], ids[1] and ids[2] are used.
            long[] ids = DB.genGlobalLongIds(map.size());
            int index = 0;
            // A single timestamp is shared as both create time and modify time for every inserted
            // row.
            Date date = new Date();
            for(Map.Entry<Long,String> entry:map.entrySet()){
                list.add(new Object[]{ids[index],entry.getKey(),entry.getValue(),date,date});
                index++;
            }
        }
        return list;
    }
}
