/* Stand-in for the platform's bundled stop watch; hands on to commons-lang3. */
package kd.wtc.wtbs.common.util.third.time;

public final class StopWatch {
    private final org.apache.commons.lang3.time.StopWatch watch = org.apache.commons.lang3.time.StopWatch.createStarted();

    private StopWatch() {
    }

    public static StopWatch createStarted() {
        return new StopWatch();
    }

    public void stop() {
        watch.stop();
    }

    public long getTime() {
        return watch.getTime();
    }
}
