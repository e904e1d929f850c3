// Stand-in for AdFly's interactive ad controller interface (com.adfly.sdk is not served).
package unnamed;

import android.content.Context;

public interface InteractiveAdController {
    void load(Context context, boolean refresh, String placementId);

    void onEvent(int event);

    void destroy();
}
