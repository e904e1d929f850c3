/*
 * Holds a key, string values and an expiry in epoch seconds. contains compares with
 * TextUtils.equals, so a null entry matches a null argument.
 */
package unnamed;

import android.text.TextUtils;

public class ExpiringValues {
    public int expiry;
    public String key;
    public String[] values;

    public String getKey() {
        return key;
    }

    public boolean contains(String val) {
        if (this.values == null) {
            return false;
        }
        for (String value : this.values) {
            if (TextUtils.equals(value, val)) {
                return true;
            }
        }
        return false;
    }

    public boolean isExpired() {
        if (expiry <= 0) {
            return false;
        }
        // Milliseconds are cut to seconds: expiry 1000 with the clock at 1000500 ms counts as
        // expired.
        return (System.currentTimeMillis() / 1000) >= expiry;
    }
}
