/*
 * Adapts a Future to a Kotlin completion callback: a null cause means normal completion and is
 * ignored, any other cause cancels the future.
 */
package unnamed;

import java.util.concurrent.Future;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Cancellation handler: a cancellation (non-null cause) cancels the future without interrupting.
 */
public final class CancelFutureHandler implements Function1<Throwable, Unit> {
    public final Future<?> future;

    public CancelFutureHandler(Future<?> future) {
        this.future = future;
    }

    @Override
    public Unit invoke(Throwable cause) {
        if (cause != null) {
            // false lets a task already running finish; only one not yet started is stopped.
            future.cancel(false);
        }
        return Unit.INSTANCE;
    }
}
