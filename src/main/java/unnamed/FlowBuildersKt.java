package unnamed;

public final class FlowBuildersKt {

    public static final <T> FlowSource<T> flow(final SuspendBlock2<? super FlowSink<? super T>, ? super Resumable<? super UnitValue>, ? extends Object> block) {
        return new BlockFlow<>(block);
    }

    /**
     * Emits exactly one value, null included, and then completes.
     */
    public static final <T> FlowSource<T> flowOf(final T value) {
        return new FlowSource<T>() {
            @Override
            public Object collect(FlowSink<? super T> collector, Resumable<? super UnitValue> continuation) {
                Object emit = collector.emit(value, continuation);
                // Passes the suspension marker on if emitting suspended.
                if (emit == CoroutineMarkers.suspendedMarker()) {
                    return emit;
                }
                // Unit means the emit finished without suspending.
                return UnitValue.INSTANCE;
            }
        };
    }
}
