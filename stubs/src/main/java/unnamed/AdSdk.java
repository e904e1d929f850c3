// Stand-in for AdFly's SDK singleton (com.adfly.sdk is not served): with no ad server to talk to,
// initialize() finishes at once and tells the init listeners on the main thread. It has no app state
// monitor and no context of its own.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdSdk {
    private static final AdSdk INSTANCE = new AdSdk();
    private static volatile boolean initialized;

    public Object publisherId;
    private final List<InitializationListener> initListeners = new CopyOnWriteArrayList<>();

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public AppStateMonitor getAppStateMonitor() {
        return null;
    }

    public void initialize() {
        initialized = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (InitializationListener listener : initListeners) {
                listener.onInitializationFinished();
            }
        });
    }

    public void addInitListener(InitializationListener listener) {
        initListeners.add(listener);
    }

    public void removeInitListener(InitializationListener listener) {
        initListeners.remove(listener);
    }

    public Context getContext() {
        return null;
    }
}
