/*
 * Synchronous text download for Retrofit calls; the thrown message names the status code and the
 * final request url.
 */
package unnamed

import okhttp3.ResponseBody
import retrofit2.Call
import java.io.IOException

/**
 * Executes a call and returns its body as text; an unsuccessful response throws IOException.
 */
object ResponseBodies {

    @JvmStatic
    fun bodyString(call: Call<ResponseBody>): String {
        val response = call.execute()
        if (!response.isSuccessful) {
            throw IOException("HTTP " + response.code() + " " + response.raw().request.url)
        }
        // A null body gives ""; string() reads the whole body.
        return response.body()?.string() ?: ""
    }
}
