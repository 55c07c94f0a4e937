/* Stand-in for the platform's licence control types. */
package kd.wtc.wtbs.business.license;

public enum CertControlType {
    VALIDATORANDAPPLIED,
    VALIDATORANDRELEASE,
    VALIDATORANDAPPLYCHECK
}
