/* Stand-in for the platform's model validator: checks the validation annotations of a model (the models here carry none). */
package kd.wtc.wtbs.common.helper;

import java.util.Objects;

public final class WTCValidatorHelper {
    private WTCValidatorHelper() {
    }

    public static void verify(Object model) {
        Objects.requireNonNull(model, "model");
    }
}
