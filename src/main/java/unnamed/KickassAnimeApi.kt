/*
 * Retrofit service for the KICKASSANIME source, built by SiteClient. Every call takes an explicit
 * Referer and returns a raw ResponseBody for the caller to parse.
 */
package unnamed

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url
import xyz.valroto.animefree.api.AnimeSource

object KickassAnimeApi : SiteClient<KickassAnimeApi.Service>(AnimeSource.KICKASSANIME, KickassAnimeApi.Service::class.java) {
    /**
     * Returns the client SiteClient built for this interface.
     */
    fun getService(): Service = client

    interface Service {
        // JSON body {"query": keyword}; reply: [{slug, title, title_en, start_date, type}]
        @POST("api/search")
        fun search(@Body json: RequestBody, @Header("Referer") referer: String): Call<ResponseBody>

        // {"result": [{episode_number, slug}]}
        @GET("api/episodes/{slug}")
        fun getEpisodes(@Path("slug") slug: String, @Header("Referer") referer: String): Call<ResponseBody>

        // {"servers": [url]}
        @GET("api/servers/{id}")
        fun getServers(@Path("id") episodeId: String, @Header("Referer") referer: String): Call<ResponseBody>

        @GET
        fun getPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>
    }
}
