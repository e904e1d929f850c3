/*
 * Reads and writes boolean and string values in the app's default SharedPreferences for the given
 * context. Reads fall back to the given default and writes report false when no preferences object
 * is returned.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
    public Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    public final SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /**
     * Returns the package name plus "_preferences"; none of the getters or setters here call it.
     */
    public String getPreferencesName() {
        return getContext().getPackageName() + "_preferences";
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences defaultPrefs = getDefaultPreferences();
        if (defaultPrefs != null) {
            return defaultPrefs.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public String getString(String key, String defaultValue) {
        SharedPreferences defaultPrefs = getDefaultPreferences();
        if (defaultPrefs != null) {
            return defaultPrefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * commit's own result is ignored, so true only means an editor was obtained.
     */
    public boolean putBoolean(String key, Boolean v) {
        SharedPreferences defaultPrefs = getDefaultPreferences();
        if (defaultPrefs != null) {
            SharedPreferences.Editor editor = defaultPrefs.edit();
            // A null Boolean is unboxed here and throws NullPointerException.
            editor.putBoolean(key, v);
            editor.commit();
            return true;
        }
        return false;
    }

    public boolean putString(String key, String v) {
        SharedPreferences defaultPrefs = getDefaultPreferences();
        if (defaultPrefs != null) {
            SharedPreferences.Editor editor = defaultPrefs.edit();
            editor.putString(key, v);
            editor.commit();
            return true;
        }
        return false;
    }
}
