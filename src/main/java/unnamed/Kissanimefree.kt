/*
 * Retrofit calls for the KISSANIMEFREE source: search, a result's tooltip and the episode list,
 * then pages, server selection and embeds by absolute url. The object holds the single client
 * SiteClient builds.
 */
package unnamed

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.Url
import xyz.valroto.animefree.api.AnimeSource

object Kissanimefree : SiteClient<Kissanimefree.Api>(AnimeSource.KISSANIMEFREE, Kissanimefree.Api::class.java) {
    fun getInstance(): Api = client

    interface Api {
        /**
         * Retrofit url-encodes the keyword as a query value.
         */
        @GET("search")
        fun search(@Query("keyword") keyword: String, @Header("Referer") referer: String): Call<ResponseBody>

        // The tooltip of a search result, by its data-tip
        @GET("ajax/tooltip")
        fun getDetails(@Query("id") dataTip: String, @Header("Referer") referer: String): Call<ResponseBody>

        /**
         * Keyed by series id, not by the tooltip's data-tip.
         */
        @GET("ajax/episodes")
        fun getEpisodes(@Query("id") seriesId: String, @Header("Referer") referer: String): Call<ResponseBody>

        /**
         * The only call without a Referer parameter.
         */
        @GET
        fun getPage(@Url url: String): Call<ResponseBody>

        // Picks the server for the session; the episode page then embeds its player
        @GET
        fun openServer(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>

        @GET
        fun getEmbed(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>
    }
}
