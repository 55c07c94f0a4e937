/* Stand-in for the platform's card-number rule: required when the mode needs a card, letters and digits, at most 30. */
package kd.wtc.wtbs.business.web;

public final class DataBaseValidatorService {
    private DataBaseValidatorService() {
    }

    /** The error of a card number, or null when it is valid. */
    public static String checkCard(String card, Boolean mustInput) {
        if (card == null || card.isEmpty()) {
            return Boolean.TRUE.equals(mustInput) ? "考勤卡号不能为空。" : null;
        }
        if (card.length() > 30 || !card.matches("[A-Za-z0-9]+")) {
            return "考勤卡号只能由不超过30位的字母和数字组成。";
        }
        return null;
    }
}
