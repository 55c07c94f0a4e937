/* Stand-in for the ERP platform's status a bill or base-data page is opened in. */
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW
}
