/* Stand-in for the ERP platform's entity type. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType extends IMetadata {
    DataEntityPropertyCollection getProperties();

    String getExtendName();

    Object createInstance();
}
