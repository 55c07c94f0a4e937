/* Stand-in for the ERP platform's thread-pool factory. */
package kd.bos.threads;

import java.util.concurrent.Executors;

public final class ThreadPools {
    private ThreadPools() {
    }

    /** A pool of n threads (at least one); its threads do not keep the program running. */
    public static ThreadPool newFixedThreadPool(String name, int n) {
        return new ThreadPool(Executors.newFixedThreadPool(Math.max(1, n), task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        }));
    }
}
