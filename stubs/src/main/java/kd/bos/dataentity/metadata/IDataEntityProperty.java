/* Stand-in for the ERP platform's entity property. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {
}
