/*
 * Runs one-time startup of several context-dependent singletons from the application context. init
 * checks the context, then, guarded by the initialized flag, sets the flag and initializes
 * ContextStore, DeviceState, ContextSetup and SessionState in that order.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

public class SdkInitializer {
    public boolean initialized;

    /**
     * Shared instance used by initialize. The flag belongs to each instance, so a separately
     * constructed SdkInitializer would run setup again.
     */
    private static final SdkInitializer INSTANCE = new SdkInitializer();

    public SdkInitializer() {
    }

    /**
     * Runs the setup of the shared instance with the application.
     */
    public static void initialize(Application application) {
        INSTANCE.init(application);
    }

    public void init(Context context) {
        this.checkContext(context);
        if (!this.isInitialized()) {
            // The flag is set before the four init calls, so if one of them throws, later calls on
            // this instance skip setup rather than retry.
            this.setInitialized(true);
            ContextStore.getInstance().init(context);
            DeviceState.getInstance().init(context);
            ContextSetup.init(context);
            SessionState.getInstance().init(context);
        }

    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Checks through ArgumentChecks that the context is not null before any setup starts.
     */
    public final void checkContext(Context context) {
        ArgumentChecks.checkNotNull(context, "Application Context cannot be null");
    }
}
