/* Stand-in for the platform's coordination extension SDK: extra rule-scene input values an extension supplies. */
package kd.sdk.wtc.wtp.business.coordination;

import java.util.Map;

public interface CoordinationExpandService {
    Map<String, Object> genCoordinationSceneExpand(CoordinationExpandParam param);
}
