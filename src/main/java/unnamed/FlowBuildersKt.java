/*
 * Offers two flow builders. flow hands the suspending block to the library builder. flowOf returns
 * a flow that emits one fixed value to each collector and then completes.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;

public final class FlowBuildersKt {

    public static final <T> Flow<T> flow(final Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        return FlowKt.flow(block);
    }

    public static final <T> Flow<T> flowOf(final T value) {
        return new Flow<T>() {
            @Override
            public Object collect(FlowCollector<? super T> collector, Continuation<? super Unit> continuation) {
                // The value is emitted once per collect call, so every new collector receives it
                // again.
                Object emit = collector.emit(value, continuation);
                // Passes the suspension marker on if emitting suspended.
                if (emit == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return emit;
                }
                return Unit.INSTANCE;
            }
        };
    }
}
