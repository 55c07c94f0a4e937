package kd.wtc.wtp.business.cumulate.calculate.model;

/** A quota type, as a deduction rule names it in its deduction order. */
public class QTType {
    private long id;

    public QTType(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "QTType[id=" + id + "]";
    }
}
