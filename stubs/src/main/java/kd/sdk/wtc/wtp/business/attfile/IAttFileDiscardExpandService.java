/* Stand-in for the platform SDK's extension point: business of other apps run before attendance files are discarded. */
package kd.sdk.wtc.wtp.business.attfile;

import java.util.List;
import java.util.Map;

public interface IAttFileDiscardExpandService {
    /** Handles the data related to the files; the "success" entry holds the file boids handled. */
    Map<String, Map<Long, String>> handleAttFileRelateData(List<Long> fileBoIds);
}
