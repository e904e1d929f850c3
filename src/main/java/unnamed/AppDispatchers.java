package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Static holders for the dispatchers used across the app; all are fixed at class load.
 */
public final class AppDispatchers {
    public static final AppDispatchers INSTANCE = new AppDispatchers();
    public static final CoroutineDispatcher defaultDispatcher = SharedPoolDispatcher.INSTANCE;
    public static final CoroutineDispatcher inlineDispatcher = InlineDispatcher.INSTANCE;
    public static final CoroutineDispatcher mainDispatcher = BlockingPoolDispatcher.INSTANCE;

    public static final CoroutineDispatcher getDefaultDispatcher() {
        return defaultDispatcher;
    }

    public static final CoroutineDispatcher getMainDispatcher() {
        return mainDispatcher;
    }

    /**
     * Returns MainDispatcherHolder's dispatcher, not one of the fields above.
     */
    public static final MainDispatcher getDefaultScope() {
        return MainDispatcherHolder.dispatcher;
    }
}
