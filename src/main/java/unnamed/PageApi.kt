package unnamed

import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Plain pages of one site by absolute url. A null referer sends none, so HeaderInterceptor puts
 * the site's.
 */
interface PageApi {
    @GET
    fun get(@Url url: String, @Header("Referer") referer: String?): Call<ResponseBody>

    @POST
    fun post(@Url url: String, @Body body: RequestBody, @Header("Referer") referer: String?): Call<ResponseBody>

    companion object {
        fun create(site: String): PageApi = Retrofit.Builder()
            .baseUrl(site.originOf() + "/")
            .client(OkHttpClient.Builder().addInterceptor(HeaderInterceptor(site)).build())
            .build()
            .create(PageApi::class.java)
    }
}
