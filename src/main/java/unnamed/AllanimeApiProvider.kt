/*
 * Retrofit interface for the Allanime site, built by the SiteClient base for AnimeSource.ALLANIME
 * and handed out by getApi. fetchPage loads any absolute url with a Referer header; the other
 * three calls are relative to the client's base url and return raw bodies that AllanimeLoader
 * parses as JSON.
 */
package unnamed

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import xyz.valroto.animefree.api.AnimeSource

object AllanimeApiProvider : SiteClient<AllanimeApiProvider.Api>(AnimeSource.ALLANIME, AllanimeApiProvider.Api::class.java) {
    fun getApi(): Api = client

    interface Api {
        @GET
        fun fetchPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>

        // {"shows": [{_id, name, englishName, type, year}]}
        @GET("api/search")
        fun search(@Query("q") keyword: String): Call<ResponseBody>

        // {"show": {_id, name, type, year, episodes: ["1", ...]}}
        @GET("api/show/{id}")
        fun show(@Path("id") id: String): Call<ResponseBody>

        // {"sourceUrls": [{sourceUrl, sourceName}]}
        @GET("api/episode/{id}/{number}")
        fun episode(@Path("id") id: String, @Path("number") number: String): Call<ResponseBody>
    }
}
