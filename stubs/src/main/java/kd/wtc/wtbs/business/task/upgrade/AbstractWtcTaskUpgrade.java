/* Stand-in for the platform's upgrade-task base: the upgrade framework runs it as a task with its job and schedule id. */
package kd.wtc.wtbs.business.task.upgrade;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

public abstract class AbstractWtcTaskUpgrade extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(AbstractWtcTaskUpgrade.class);

    protected abstract String getJobId();

    protected abstract String getScheduleId();

    protected abstract boolean process();

    protected boolean process(Map<String, Object> params) {
        return process();
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        LOG.info("upgrade job {} schedule {} start", getJobId(), getScheduleId());
        if (!process(params)) {
            throw new KDException(null, new ErrorCode("upgrade.failed", "upgrade job " + getJobId() + " failed"));
        }
        LOG.info("upgrade job {} schedule {} done", getJobId(), getScheduleId());
    }
}
