/*
 * Stand-in for the platform's work-schedule check of files: each work schedule must exist (wtbd_workschedule)
 * and be in force over its period (bsed..bsled of the schedule row), and the periods of a file must join
 * without gaps or overlaps.
 */
package kd.wtc.wtbd.business.workschedule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckReq;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckRes;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import standin.Store;

public class AttFileWorkScheduleService {
    private static final AttFileWorkScheduleService INSTANCE = new AttFileWorkScheduleService();

    public static AttFileWorkScheduleService getInstance() {
        return INSTANCE;
    }

    public Map<Long, AttFileWorkSchCheckRes> checkAttFileWorkSchedule(Map<Long, List<AttFileWorkSchCheckReq>> requests) {
        Map<Long, AttFileWorkSchCheckRes> result = new LinkedHashMap<>();
        requests.forEach((fileBoId, periods) -> {
            AttFileWorkSchCheckRes res = new AttFileWorkSchCheckRes();
            List<AttFileWorkSchCheckReq> sorted = new ArrayList<>(periods);
            sorted.sort(Comparator.comparing(AttFileWorkSchCheckReq::getStartDate));
            for (int i = 0; i < sorted.size(); i++) {
                AttFileWorkSchCheckReq req = sorted.get(i);
                List<DynamicObject> ws = Store.find("wtbd_workschedule", new QFilter("id", "=", req.getScheduleId()));
                if (ws.isEmpty()) {
                    res.getMessages().add("排班" + req.getScheduleId() + "不存在。");
                } else if (ws.get(0).getDate("enddate") != null && ws.get(0).getDate("enddate").before(req.getEndDate())) {
                    res.getMessages().add("排班" + ws.get(0).getString("number") + "在 " + WTCDateUtils.date2Str(req.getEndDate(), "yyyy-MM-dd") + " 已失效。");
                }
                if (i > 0 && !WTCDateUtils.addDays(sorted.get(i - 1).getEndDate(), 1).equals(req.getStartDate())) {
                    res.getMessages().add("排班在 " + WTCDateUtils.date2Str(req.getStartDate(), "yyyy-MM-dd") + " 前不连续。");
                }
            }
            result.put(fileBoId, res);
        });
        return result;
    }
}
