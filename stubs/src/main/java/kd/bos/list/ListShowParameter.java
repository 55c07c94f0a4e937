/* Stand-in for the ERP platform's show parameter of a list (a selection list), with its filter. */
package kd.bos.list;

import kd.bos.orm.query.QFilter;
import java.util.List;
import java.util.ArrayList;
import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    private String billFormId;

    private boolean lookUp;

    private long useOrgId;


    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    /**
     * Always false in this stub, which lacks the platform's setLookUp.
     */
    public boolean isLookUp() {
        return lookUp;
    }

    public void setUseOrgId(long useOrgId) {
        this.useOrgId = useOrgId;
    }

}
