/*
 * Links a Future to a coroutine continuation, so that cancelling the continuation invokes
 * CancelFutureHandler for that future.
 */
package unnamed;

import java.util.concurrent.Future;

import kotlinx.coroutines.CancellableContinuation;

public final class FutureCancellationKt {
    public static final void cancelWithFuture(CancellableContinuation<?> continuation, Future<?> future) {
        continuation.invokeOnCancellation(new CancelFutureHandler(future));
    }
}
