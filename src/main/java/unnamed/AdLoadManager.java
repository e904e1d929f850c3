// Stand-in for AdFly's load manager (com.adfly.sdk is not served; kept beside AdError, which it answers
// with): there is no ad server, so a load answers NO_FILL on the main thread unless cancelled first.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AdLoadManager {
    private static final AdLoadManager INSTANCE = new AdLoadManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AdLoadListener, Runnable> pending = new HashMap<>();

    public static AdLoadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void load(String placementId, AdLoadListener listener) {
        Runnable answer = () -> {
            synchronized (this) {
                pending.remove(listener);
            }
            listener.onFailed(AdError.NO_FILL);
        };
        pending.put(listener, answer);
        handler.post(answer);
    }

    public synchronized void cancel(String placementId, AdLoadListener listener) {
        Runnable answer = pending.remove(listener);
        if (answer != null) {
            handler.removeCallbacks(answer);
        }
    }
}
