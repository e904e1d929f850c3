/*
 * Retrofit client of the Yugen site, built lazily through SiteClient. It offers a page fetch, a
 * search whose JSON wraps HTML in data, and an embed lookup by id that answers with HLS playlists
 * and direct sources.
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

object YugenApiProvider : SiteClient<YugenApiProvider.Api>(AnimeSource.YUGEN, YugenApiProvider.Api::class.java) {
    fun getApi(): Api = client

    /**
     * Retrofit url-encodes the {id} path part. X-Requested-With is sent exactly as the caller
     * passes it.
     */
    interface Api {
        @GET
        fun fetchPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>

        // {"data": "<a class=fast-search-item ...>..."}
        @GET("api/search/")
        fun search(@Query("q") keyword: String, @Header("Referer") referer: String): Call<ResponseBody>

        // {"hls": [playlist url], "sources": [{"src": url}]}
        @GET("api/embed/{id}/")
        fun fetchEmbed(
            @Path("id") id: String,
            @Query("ac") ac: String,
            @Header("Referer") referer: String,
            @Header("X-Requested-With") requestedWith: String
        ): Call<ResponseBody>
    }
}
