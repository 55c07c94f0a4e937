package kd.wtc.wtp.constants.quota;

/**
 * Constants of the quota in-conversion form. Its validators name their fields (qtinconverentry, seq,
 * begintime, endtime, convermethod, convertype) as literals, so nothing is declared here yet.
 */
public interface QTInConversionConstants {
}
