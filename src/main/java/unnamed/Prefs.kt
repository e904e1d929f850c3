/*
 * One string store in the private "prefs" file; save takes the value before the key, and load
 * gives "" for a missing key.
 */
package unnamed

import android.content.Context
import xyz.valroto.animefree.App

/**
 * The app's string store (cookies by site), kept in SharedPreferences.
 */
object Prefs {
    private val prefs get() = App.instance.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    fun save(value: String, key: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun load(key: String): String = prefs.getString(key, "") ?: ""
}
