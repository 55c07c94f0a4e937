/* Stand-in for the ERP platform's multi-language enum text: the given text. */
package kd.bos.dataentity.resource;

public class MultiLangEnumBridge {
    private final String description;
    private final String resourceId;
    private final String project;

    public MultiLangEnumBridge(String description, String resourceId, String project) {
        this.description = description;
        this.resourceId = resourceId;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, project);
    }
}
