/* Stand-in for the ERP platform's entry operations of a data model. */
package kd.bos.entity.datamodel;

public interface IEntryOperate {
    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);

    void deleteEntryData(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int count);
}
