// Stand-in for AdFly's pending request (com.adfly.sdk is not served): cancel() stops it and drops its answer.
package unnamed;

import java.util.concurrent.Future;

public class DataRequest {
    volatile boolean cancelled;
    Future<?> future;

    public void cancel() {
        cancelled = true;
        if (future != null) future.cancel(true);
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
