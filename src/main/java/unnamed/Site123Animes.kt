/*
 * Retrofit client of the 123animes site, built lazily through SiteClient on the source's current
 * url. Callers search, fetch pages, list an anime's servers, then ask for an episode's embed
 * target.
 */
package unnamed

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.Url
import xyz.valroto.animefree.api.AnimeSource

object Site123Animes : SiteClient<Site123Animes.Api>(AnimeSource.SITE_123ANIMES, Site123Animes.Api::class.java) {
    /**
     * Every call returns the same service object, which is created on the first call.
     */
    fun getInstance(): Api = client

    /**
     * Only getTarget sends no Referer header. Its four query values go out exactly as the caller
     * passes them.
     */
    interface Api {
        @GET("search")
        fun search(@Query("keyword") keyword: String, @Header("Referer") referer: String): Call<ResponseBody>

        @GET
        fun getPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>

        // JSON {"html": "<div class=server data-id=..><a data-id=.. href=..>..</a></div>"}
        @GET("ajax/film/servers")
        fun getServers(@Query("id") animeId: String, @Header("Referer") referer: String): Call<ResponseBody>

        // JSON {"target": embed url}
        @GET("ajax/episode/info")
        fun getTarget(
            @Query("epr") link: String,
            @Query("params") params: String,
            @Query("ts") timeMillis: Long,
            @Query("_") extraParams: String
        ): Call<ResponseBody>
    }
}
