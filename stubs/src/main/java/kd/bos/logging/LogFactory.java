/* Stand-in for the ERP platform's logger factory: writes to stderr, "{}" filled with arguments. */
package kd.bos.logging;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> owner) {
        return new Log() {
            // In this stub info and warn are always enabled and debug output is always dropped,
            // whatever the configuration, while the platform's logger follows its configured log
            // levels.
            @Override
            public boolean isInfoEnabled() {
                return true;
            }

            @Override
            public boolean isWarnEnabled() {
                return true;
            }

            @Override
            public boolean isDebugEnabled() {
                return false;
            }

            @Override
            public void debug(String message, Object... args) {
            }

            @Override
            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            @Override
            public void warn(Throwable error) {
                write("WARN", String.valueOf(error), error);
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            private void write(String level, String message, Object... args) {
                StringBuilder text = new StringBuilder(level).append(' ').append(owner.getSimpleName()).append(": ");
                int from = 0;
                int arg = 0;
                for (int at = message.indexOf("{}"); at >= 0 && arg < args.length; at = message.indexOf("{}", from)) {
                    text.append(message, from, at).append(args[arg++]);
                    from = at + 2;
                }
                text.append(message.substring(from));
                System.err.println(text);
                if (args.length > arg && args[args.length - 1] instanceof Throwable) {
                    ((Throwable) args[args.length - 1]).printStackTrace();
                }
            }
        };
    }
}
