/*
 * Retrofit interface of the Animension public API, built by SiteClient for AnimeSource.ANIMENSION
 * and returned by getInstance. Every call returns the raw body for the caller to parse.
 */
package unnamed

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.Url
import xyz.valroto.animefree.api.AnimeSource

object Animension : SiteClient<Animension.Api>(AnimeSource.ANIMENSION, Animension.Api::class.java) {
    fun getInstance(): Api = client

    /**
     * search rows are [title, id, poster, dub "1"/"0"], episode rows [anime id, episode id,
     * number]; getSources gives an array whose element 3 maps each server to its link.
     */
    interface Api {
        @GET
        fun getPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>

        @GET("public-api/search.php")
        fun search(@Query("search_text") keyword: String): Call<ResponseBody>

        @GET("public-api/episodes.php")
        fun getEpisodes(@Query("id") animeId: String): Call<ResponseBody>

        @GET("public-api/episode.php")
        fun getSources(@Query("id") episodeId: String): Call<ResponseBody>
    }
}
