/* Stand-in for the platform's coordination extension SDK: the schemes an extension gives a new employee's file. */
package kd.sdk.wtc.wtis.business.coordination;

public interface NewAttFileCoordinationExpService {
    AttFileSchemeDto genAttFileSchemeForEntry(EntryCoordinationParam param);
}
