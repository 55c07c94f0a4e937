/* Stand-in for the platform's warnings a deduction result may carry. */
package kd.wtc.wtbs.common.deduction;

public enum QTWarnEvent {
    disposableExtraFreeze
}
