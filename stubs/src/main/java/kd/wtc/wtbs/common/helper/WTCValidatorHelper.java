/* Stand-in for the platform's model validator: a null model, or a null field marked @NotNull, fails. */
package kd.wtc.wtbs.common.helper;

import java.lang.reflect.Field;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import kd.bos.exception.KDBizException;

public final class WTCValidatorHelper {
    private WTCValidatorHelper() {
    }

    public static void verify(Object model) {
        Objects.requireNonNull(model, "model");
        for (Class<?> type = model.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(NotNull.class)) {
                    field.setAccessible(true);
                    try {
                        if (field.get(model) == null) {
                            throw new KDBizException(type.getSimpleName() + "." + field.getName() + " must not be null");
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
