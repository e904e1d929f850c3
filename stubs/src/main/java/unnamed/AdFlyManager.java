// Stand-in for AdFly's unit manager (com.adfly.sdk is not served): there is no ad server, so its network
// setup finishes at once without a unit config, and loads find nothing.
package unnamed;

import android.app.Application;

public class AdFlyManager {
    private final InitializationListener listener;

    public AdFlyManager(Application application, SdkConfig config, InitializationListener listener) {
        this.listener = listener;
    }

    public void initNetwork() {
        listener.onInitializationFinished();
    }

    public boolean isBusy() {
        return false;
    }

    public void load() {
    }

    public void release() {
    }

    public void refresh() {
    }

    public UnitConfig getConfig() {
        return null;
    }
}
