// Stand-in for AdFly's preference helper (com.adfly.sdk is not served): strings in the "adfly"
// SharedPreferences file.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AdFlyPrefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("adfly", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
