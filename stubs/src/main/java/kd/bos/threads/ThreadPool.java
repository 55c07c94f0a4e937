/* Stand-in for the ERP platform's thread pool: a fixed JDK pool whose tasks run with the submitter's request context. */
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

public class ThreadPool {
    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public <T> Future<T> submit(Callable<T> task) {
        RequestContext context = RequestContext.get();
        return executor.submit(() -> {
            RequestContext.set(context);
            return task.call();
        });
    }

    public void close() {
        executor.shutdown();
    }

    public void execute(Runnable task) {
        RequestContext context = RequestContext.get();
        executor.execute(() -> {
            RequestContext.set(context);
            task.run();
        });
    }
}
