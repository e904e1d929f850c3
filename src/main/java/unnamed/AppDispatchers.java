/*
 * Gives one place to get the coroutine dispatchers the app uses: the default pool, the IO pool, an
 * unconfined dispatcher and the main-thread dispatcher.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.Unconfined;
import kotlinx.coroutines.internal.MainDispatcherLoader;
import kotlinx.coroutines.scheduling.DefaultIoScheduler;
import kotlinx.coroutines.scheduling.DefaultScheduler;

public final class AppDispatchers {
    public static final AppDispatchers INSTANCE = new AppDispatchers();
    public static final CoroutineDispatcher defaultDispatcher = DefaultScheduler.INSTANCE;
    /**
     * Unconfined runs resumed code on whichever thread resumes it; no getter here returns it.
     */
    public static final CoroutineDispatcher inlineDispatcher = Unconfined.INSTANCE;
    /**
     * Shares threads with the default scheduler but allows more blocking tasks to run at once.
     */
    public static final CoroutineDispatcher ioDispatcher = DefaultIoScheduler.INSTANCE;

    public static final CoroutineDispatcher getDefaultDispatcher() {
        return defaultDispatcher;
    }

    public static final CoroutineDispatcher getIoDispatcher() {
        return ioDispatcher;
    }

    /**
     * Returns MainDispatcherLoader's dispatcher, not one of the fields above.
     */
    public static final MainCoroutineDispatcher getMainDispatcher() {
        return MainDispatcherLoader.dispatcher;
    }
}
