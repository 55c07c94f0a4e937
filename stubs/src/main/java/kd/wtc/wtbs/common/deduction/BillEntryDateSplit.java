/* Stand-in for the platform's deduction request: the value a bill entry applies for on one day. */
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class BillEntryDateSplit implements Serializable {
    private static final long serialVersionUID = 1L;
    private Date date;
    private BigDecimal vaTimeDay = BigDecimal.ZERO;
    private BigDecimal vaTimeHour = BigDecimal.ZERO;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public BigDecimal getVaTimeDay() {
        return vaTimeDay;
    }

    public void setVaTimeDay(BigDecimal vaTimeDay) {
        this.vaTimeDay = vaTimeDay;
    }

    public BigDecimal getVaTimeHour() {
        return vaTimeHour;
    }

    public void setVaTimeHour(BigDecimal vaTimeHour) {
        this.vaTimeHour = vaTimeHour;
    }

    @Override
    public String toString() {
        return "BillEntryDateSplit[" + "date=" + date + ", " + "vaTimeDay=" + vaTimeDay + ", " + "vaTimeHour=" + vaTimeHour + "]";
    }
}
