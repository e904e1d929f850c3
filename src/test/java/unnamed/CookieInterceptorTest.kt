/*
 * Checks that a cookie set by one stub site is sent back to that site only, even by a separately
 * built client, using the headers StubServer records for each request path.
 */
package unnamed

import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import xyz.valroto.animefree.api.provider.EmbedPages

@RunWith(RobolectricTestRunner::class)
class CookieInterceptorTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StubServer.start()
        }
    }

    /**
     * Runs the request, closes the body, and returns the Cookie header the server saw for the URL
     * with its base stripped. start returns that base, so it is also called here to get it.
     */
    private fun get(api: EmbedPages.Api, url: String): String? {
        api.fetchPage(url, emptyMap()).execute().body()?.close()
        return StubServer.lastHeaders(url.substringAfter(StubServer.start()))["Cookie"]
    }

    @Test
    fun aCookieThatASiteSetsIsSentBackToThatSiteAloneAlsoByANewClient() {
        val site = StubServer.start() + "/example.test"
        val api = siteApi(site, EmbedPages.Api::class.java)
        // Before any response has set a cookie, none is sent.
        assertNull(get(api, "$site/login"))
        assertTrue(get(api, "$site/anime/naruto")!!.contains("sid=abc"))
        // A newly built client still sends it, so the cookie store is shared between clients.
        assertTrue(get(siteApi(site, EmbedPages.Api::class.java), "$site/search?keyword=n")!!.contains("sid=abc"))
        val other = StubServer.start() + "/media.test"
        // A different site under the same server receives no cookie.
        assertNull(get(siteApi(other, EmbedPages.Api::class.java), "$other/subs.srt"))
    }
}
