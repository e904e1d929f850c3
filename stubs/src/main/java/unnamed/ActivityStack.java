// Stand-in for AdFly's activity tracker (com.adfly.sdk is not served): it tracks no activities.
package unnamed;

import android.app.Activity;

public class ActivityStack {
    public static Activity getTopActivity() {
        return null;
    }
}
