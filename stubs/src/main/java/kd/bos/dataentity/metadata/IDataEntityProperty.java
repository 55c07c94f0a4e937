/* Stand-in for the ERP platform's property of an entity: its name. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
