/*
 * Checks that the "animefree.server" system property reroutes urls through the stub server. Unset,
 * a source's url is its real https host. Set, the host and path are appended to the server, and
 * the original scheme is dropped.
 */
package xyz.valroto.animefree.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import xyz.valroto.animefree.api.AnimeSource

class AppConfigTest {

    @Test
    fun serverSettingRoutesUrlsThroughTheStubServer() {
        // The previous value is saved, and the finally block restores or clears it, so later tests
        // in the same JVM see it unchanged.
        val old = System.getProperty("animefree.server")
        try {
            System.clearProperty("animefree.server")
            assertEquals("https://gogoanime.film", AnimeSource.GOGOANIME.url)
            System.setProperty("animefree.server", "http://127.0.0.1:41234")
            assertEquals("http://127.0.0.1:41234/gogoanime.film", AnimeSource.GOGOANIME.url)
            // serverUrl keeps the path and the query string.
            assertEquals("http://127.0.0.1:41234/ip.seeip.org/geoip?x=1", AppConfig.serverUrl("https://ip.seeip.org/geoip?x=1"))
        } finally {
            if (old == null) System.clearProperty("animefree.server") else System.setProperty("animefree.server", old)
        }
    }
}
