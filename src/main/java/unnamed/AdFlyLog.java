/*
 * Logs at error level through android.util.Log, putting a fixed prefix before every tag and
 * returning what Log.e returns.
 */
package unnamed;

import android.util.Log;

public class AdFlyLog {
    public static int logError(String tag, String message) {
        return Log.e("AdFly-" + tag, message);
    }
}
