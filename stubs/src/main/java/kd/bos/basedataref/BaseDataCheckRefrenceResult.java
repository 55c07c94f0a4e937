/* Stand-in for the ERP platform's base-data reference check result. */
package kd.bos.basedataref;

public class BaseDataCheckRefrenceResult {
    private final boolean refence;

    public BaseDataCheckRefrenceResult(boolean refence) {
        this.refence = refence;
    }

    public boolean isRefence() {
        return refence;
    }
}
