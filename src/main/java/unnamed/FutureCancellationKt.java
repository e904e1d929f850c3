package unnamed;

import java.util.concurrent.Future;

public final class FutureCancellationKt {
    /**
     * The handler holding the future is run when the continuation is cancelled.
     */
    public static final void cancelWithFuture(CancellableResumable<?> continuation, Future<?> future) {
        continuation.invokeOnCancellation(new CancelFutureHandler(future));
    }
}
