/*
 * Provides state-flow helpers. One creates a MutableStateFlow and stores a null initial value as a
 * sentinel. Two marker symbols are exposed. The last applies a requested buffer to a StateFlow,
 * but returns the StateFlow unchanged when its own conflating behaviour already meets the request.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.DebugKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.internal.Symbol;

public final class ChannelFlowKt {
    /**
     * These symbols are identity markers, so compare them by reference and not by name.
     */
    public static final Symbol NONE = new Symbol("NONE");
    public static final Symbol PENDING = new Symbol("PENDING");

    public static final <T> MutableStateFlow<T> createStateFlow(T value) {
        // A null initial value is stored as Sentinels.NULL, so readers must map that sentinel back
        // to null.
        if (value == null) {
            value = (T) Sentinels.NULL;
        }
        return StateFlowKt.MutableStateFlow(value);
    }

    public static final Symbol getNONE() {
        return NONE;
    }

    public static final Symbol getPENDING() {
        return PENDING;
    }

    // The source is returned as is for capacity 0, 1 or -2 combined with DROP_OLDEST.
    public static final <T> Flow<T> buildChannelFlow(StateFlow<? extends T> source, CoroutineContext coroutineContext, int capacity, BufferOverflow bufferOverflow) {
        boolean capacityFits = true;
        // With assertions enabled, capacity CONFLATED is rejected here; with assertions off it
        // goes on to the range check like any other value.
        if (DebugKt.getASSERTIONS_ENABLED() && !(capacity != Channel.CONFLATED)) {
            throw new AssertionError();
        } else if ((0 > capacity || capacity >= 2) && capacity != Channel.BUFFERED) {
            capacityFits = false;
        }
        return (capacityFits && bufferOverflow == BufferOverflow.DROP_OLDEST) ? (Flow<T>) source : SharedFlowKt.fuseSharedFlow(source, coroutineContext, capacity, bufferOverflow);
    }
}
