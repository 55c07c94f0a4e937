/* Stand-in for the ERP platform's app metadata: an app's id is its number. */
package kd.bos.entity;

public final class AppMetadataCache {
    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }

    public static class AppInfo {
        private final String id;

        AppInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
