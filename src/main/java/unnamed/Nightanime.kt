/*
 * A single Nightanime client, built once in the companion, that fetches pages by absolute url.
 */
package unnamed

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url
import xyz.valroto.animefree.api.AnimeSource

class Nightanime private constructor() : SiteClient<Nightanime.Api>(AnimeSource.NIGHTANIME, Nightanime.Api::class.java) {
    val api: Api get() = client

    interface Api {
        @GET
        fun fetchPage(@Url url: String, @Header("Referer") referer: String = instance.baseUrl): Call<ResponseBody>
    }

    companion object {
        val instance = Nightanime()
    }
}
