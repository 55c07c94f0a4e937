package kd.wtc.wtp.business.cumulate.calculate.util;

import java.math.BigDecimal;
import java.util.Date;

/** Comparisons of quota values (by value, scale aside; null counts as zero) and of dates (null-safe). */
public final class CheckUtils {
    private CheckUtils() {
    }

    private static BigDecimal value(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    public static boolean isZero(BigDecimal value) {
        return value(value).signum() == 0;
    }

    public static boolean isNonZero(BigDecimal value) {
        return !isZero(value);
    }

    public static boolean isPositive(BigDecimal value) {
        return value(value).signum() > 0;
    }

    public static boolean isNegative(BigDecimal value) {
        return value(value).signum() < 0;
    }

    public static boolean isLarge(BigDecimal left, BigDecimal right) {
        return value(left).compareTo(value(right)) > 0;
    }

    public static boolean isLargeEqual(BigDecimal left, BigDecimal right) {
        return value(left).compareTo(value(right)) >= 0;
    }

    public static boolean isLessEqual(BigDecimal left, BigDecimal right) {
        return value(left).compareTo(value(right)) <= 0;
    }

    public static boolean isEqual(BigDecimal left, BigDecimal right) {
        return value(left).compareTo(value(right)) == 0;
    }

    public static boolean isNotEqual(BigDecimal left, BigDecimal right) {
        return !isEqual(left, right);
    }

    /**
     * Whether value is a whole number of lowerLimit steps (the rule's gradient), so that a freeze needs
     * no check of what is left. With no lower limit (null or zero) the answer is noLimitResult.
     */
    public static boolean isNFrom(BigDecimal value, BigDecimal lowerLimit, boolean noLimitResult) {
        if (isZero(lowerLimit)) {
            return noLimitResult;
        }
        return value(value).remainder(lowerLimit).signum() == 0;
    }

    public static Date getMinDate(Date left, Date right) {
        return left == null ? right : right == null ? left : left.before(right) ? left : right;
    }

    public static Date getMaxDate(Date left, Date right) {
        return left == null ? right : right == null ? left : left.after(right) ? left : right;
    }
}
