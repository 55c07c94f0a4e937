/* Stand-in for the ERP platform's logger. */
package kd.bos.logging;

public interface Log {
    boolean isInfoEnabled();

    boolean isDebugEnabled();

    boolean isWarnEnabled();

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void warn(Throwable error);

    void error(String message, Object... args);

    default void error(Throwable throwable) {
        error(String.valueOf(throwable), throwable);
    }
}
