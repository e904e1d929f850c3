package unnamed

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url
import xyz.valroto.animefree.api.AnimeSource

class Nightanime private constructor() {
    val baseUrl: String get() = AnimeSource.NIGHTANIME.url

    val api: Api by lazy { siteApi(baseUrl, Api::class.java) }

    interface Api {
        @GET
        fun fetchPage(@Url url: String, @Header("Referer") referer: String = instance.baseUrl): Call<ResponseBody>
    }

    companion object {
        val instance = Nightanime()
    }
}
