package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.Date;
import java.util.Objects;

import kd.bos.orm.query.QFilter;

/**
 * The business key of quota line details: attendance file, quota type and generation start date. The
 * details of one key are the ones a generation run replaces together; the key does not look at
 * qtDetailAddId.
 */
public class DetailLogicKey {
    private final long attFileBoId;
    private final long qtTypeId;
    private final Date genStartDate;

    public DetailLogicKey(QTLineDetail detail) {
        this.attFileBoId = detail.getAttFileBoId();
        this.qtTypeId = detail.getQtTypeId();
        this.genStartDate = detail.getGenStartDate();
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public long getQtTypeId() {
        return qtTypeId;
    }

    /** A new filter on wtp_qtlinedetail that selects the details of this key. */
    public QFilter toQFilter() {
        return new QFilter("attfilebo", "=", attFileBoId).and("qttype", "=", qtTypeId).and("genstartdate", "=", genStartDate);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetailLogicKey)) {
            return false;
        }
        DetailLogicKey other = (DetailLogicKey) o;
        return attFileBoId == other.attFileBoId && qtTypeId == other.qtTypeId && Objects.equals(genStartDate, other.genStartDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(attFileBoId, qtTypeId, genStartDate);
    }

    @Override
    public String toString() {
        return "DetailLogicKey[attFileBoId=" + attFileBoId + ", qtTypeId=" + qtTypeId + ", genStartDate=" + genStartDate + "]";
    }
}
