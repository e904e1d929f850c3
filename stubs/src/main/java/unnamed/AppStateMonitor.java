// Stand-in for AdFly's app foreground monitor (com.adfly.sdk is not served).
package unnamed;

import android.app.Activity;

public interface AppStateMonitor {
    boolean isActive();

    void register(AppStateListener listener);

    void unregister(AppStateListener listener);

    Activity getCurrentActivity();
}
