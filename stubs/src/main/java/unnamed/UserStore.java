// Stand-in for AdFly's user id store (com.adfly.sdk is not served): kept in AdFlyPrefs.
package unnamed;

import android.content.Context;

public class UserStore {
    public static String getUserId(Context context) {
        return AdFlyPrefs.getString(context, "user_id", null);
    }

    public static void setUserId(Context context, String userId) {
        AdFlyPrefs.putString(context, "user_id", userId);
    }
}
