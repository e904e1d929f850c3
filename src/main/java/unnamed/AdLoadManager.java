// Stand-in for AdFly's load manager (com.adfly.sdk is not served; kept beside AdError, which it answers
// with): there is no ad server, so a load answers NO_FILL on the main thread unless cancelled first.
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Process-wide singleton; every answer is delivered on the main thread through its one Handler.
 */
public class AdLoadManager {
    private static final AdLoadManager INSTANCE = new AdLoadManager();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AdLoadManager getInstance() {
        return INSTANCE;
    }

    /**
     * The answer is posted with the listener as its token, so cancel can remove it.
     */
    public void load(String placementId, AdLoadListener listener) {
        // Posted for the current uptime, so onFailed runs on a later main-loop pass and never
        // inside load itself, even when load is called on the main thread.
        handler.postAtTime(() -> listener.onFailed(AdError.NO_FILL), listener, SystemClock.uptimeMillis());
    }

    public void cancel(String placementId, AdLoadListener listener) {
        // Removes every pending answer posted for this listener object, whatever placementId is;
        // once onFailed has run it has nothing to remove.
        handler.removeCallbacksAndMessages(listener);
    }
}
