package unnamed

import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CookieInterceptorTest {

    private fun call(setCookie: String) {
        val site = OkHttpClient.Builder()
            .addInterceptor(CookieInterceptor("https://site.test"))
            .addInterceptor { chain ->
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .header("Set-Cookie", setCookie).body("".toResponseBody()).build()
            }
            .build()
        site.newCall(Request.Builder().url("https://site.test/").build()).execute().close()
    }

    @Test
    fun prefsKeepCookiesAcrossCalls() {
        assertEquals("", Prefs.load("https://site.test"))
        call("sid=abc; Path=/")
        call("theme=dark")
        val stored = Prefs.load("https://site.test")
        assertTrue(stored, stored.contains("sid=abc;") && stored.contains("theme=dark;"))
    }
}
