package unnamed;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.StateFlowImpl;

public final class ChannelFlowKt {
    public static final NamedSymbol NONE = new NamedSymbol("NONE");
    public static final NamedSymbol PENDING = new NamedSymbol("PENDING");

    public static final <T> MutableStateSource<T> createStateFlow(T value) {
        // Null is stored as Sentinels.NULL because the state flow holds a non-null value.
        if (value == null) {
            value = (T) Sentinels.NULL;
        }
        return new StateFlowImpl(value);
    }

    public static final NamedSymbol getNONE() {
        return NONE;
    }

    public static final NamedSymbol getPENDING() {
        return PENDING;
    }

    // The source is returned as is for capacity 0, 1 or -2 combined with DROP_OLDEST.
    public static final <T> FlowSource<T> buildChannelFlow(SharedSource<? extends T> source, CoroutineContext coroutineContext, int capacity, BufferOverflow bufferOverflow) {
        boolean z = true;
        // Capacity -1 fails only when assertions are on; otherwise it goes on to the fuse path.
        if (DebugFlags.assertionsEnabled() && !(capacity != -1)) {
            throw new AssertionError();
        } else if ((0 > capacity || capacity >= 2) && capacity != -2) {
            z = false;
        }
        // Example: capacity 64 with DROP_OLDEST is fused, not returned as is.
        return (z && bufferOverflow == BufferOverflow.DROP_OLDEST) ? (FlowSource<T>) source : SharedSources.fuse(source, coroutineContext, capacity, bufferOverflow);
    }
}
