/*
 * Supplies one shared pool of five threads with an unbounded queue, built lazily and rebuilt after
 * shutdown. getScheduler wraps it in a new RxJava Scheduler on each call.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class ExecutorProvider {

    public static volatile ExecutorService executor;

    public static ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            synchronized (ExecutorLock.class) {
                // The second check inside the lock keeps two racing callers from each building a
                // pool.
                if (executor == null || executor.isShutdown())
                    executor = new ThreadPoolExecutor(5, 5, 60L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            }
        }

        return executor;
    }

    public static Scheduler getScheduler() {
        return Schedulers.from(ExecutorProvider.getExecutor());
    }
}
