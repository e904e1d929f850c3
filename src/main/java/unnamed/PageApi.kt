/*
 * Fetches a site's pages by absolute url and parses them with Jsoup. create gives the client a
 * base url of the site's origin plus "/". page picks GET or POST and lets ResponseBodies throw
 * IOException on an unsuccessful reply, which the callers catch.
 */
package unnamed

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import retrofit2.Call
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
        fun create(site: String): PageApi = siteApi(site, PageApi::class.java, site.originOf() + "/", false)
    }
}

/** The page at url, parsed with url as its base; a form (url-encoded) makes it a POST. */
fun PageApi.page(url: String, referer: String? = null, form: String? = null): Document {
    val call = if (form == null) {
        get(url, referer)
    } else {
        // form must already be url-encoded; it is sent as is.
        post(url, form.toRequestBody("application/x-www-form-urlencoded".toMediaType()), referer)
    }
    // Passing url as the base URI lets Jsoup resolve relative links against the page's own
    // address.
    return Jsoup.parse(ResponseBodies.bodyString(call), url)
}
