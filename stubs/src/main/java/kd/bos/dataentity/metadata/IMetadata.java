/* Stand-in for the ERP platform's metadata element: its name. */
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}
