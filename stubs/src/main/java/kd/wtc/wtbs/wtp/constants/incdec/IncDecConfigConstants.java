/* Stand-in for the platform's constants of the increase/decrease configuration (no member is used). */
package kd.wtc.wtbs.wtp.constants.incdec;

public interface IncDecConfigConstants {
}
