/*
 * Connectivity checks against the application's ConnectivityManager, looked up on every call
 * through App.instance.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import xyz.valroto.animefree.App

object NetworkUtils {
    private val manager get() = App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @JvmStatic
    fun isConnected(): Boolean = manager.activeNetworkInfo?.isConnected == true

    @JvmStatic
    fun isUnmetered(): Boolean = !manager.isActiveNetworkMetered
}
