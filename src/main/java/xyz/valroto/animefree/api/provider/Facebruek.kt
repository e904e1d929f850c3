/*
 * Follows a chain of POST forms and script redirects from a link to a final page, then reads the
 * video sources of the player inside that page's iframe. getApi builds a client whose cookie jar
 * accepts every cookie, so cookies set at one step are sent on later steps. loadLinks keeps the
 * previous URL in lastPage and sends it as Referer on each request. parseLinks runs the work on an
 * IO thread and passes the list to the callback on the main thread. Failures are logged, and
 * whatever links were collected are still emitted.
 */
package xyz.valroto.animefree.api.provider

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.HashMap
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url
import unnamed.LinkCallback
import unnamed.findGroup
import unnamed.findInt
import unnamed.fromHtml
import unnamed.ConverterFactories
import unnamed.Logger
import io.reactivex.schedulers.Schedulers
import xyz.valroto.animefree.model.LinkPlay

object Facebruek {

    interface Api {

        @GET
        fun fetchWithReferer(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>

        @FormUrlEncoded
        @POST
        fun postForm(@Url url: String, @FieldMap data: Map<String, String>, @Header("Referer") referer: String): Call<ResponseBody>

    }

    private var api: Api? = null

    @Synchronized
    fun getApi(): Api {
        if (api == null) {
            val builder = OkHttpClient.Builder().apply {
                // One CookieManager lives as long as the cached client, so cookies are shared
                // across every call, not just one chain.
                val cookieManager = CookieManager();
                cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
                val logger = HttpLoggingInterceptor()
                logger.level = HttpLoggingInterceptor.Level.NONE
                addInterceptor(logger)
                cookieJar(JavaNetCookieJar(cookieManager))
            }
            val client: OkHttpClient = builder.build()

            val retrofit = Retrofit.Builder()
                .baseUrl("https://facebruek.online")
                .addConverterFactory(ConverterFactories.gson())
                .client(client)
                .build()
            api = retrofit.create(Api::class.java)
        }
        return api!!
    }


    /**
     * isAlternate comes before referer here, while loadLinks takes referer before label; the
     * lambda maps the arguments by name.
     */
    fun parseLinks(link: String, label: String, isAlternate: Boolean, referer: String, callback: LinkCallback) {
        Observable.create<List<LinkPlay>> { emitter -> loadLinks(link, referer, label, isAlternate, emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.onLinks(it) }, { Logger.error(Exception(it)) })
    }

    private fun loadLinks(link: String, referer: String, label: String, isAlternate: Boolean, emitter: ObservableEmitter<List<LinkPlay>>) {
        val links = mutableListOf<LinkPlay>()
        try {
            // The URL of the page most recently loaded; it is used as the Referer of the next
            // request.
            var lastPage = link
            var html = getApi().fetchWithReferer(link, referer).execute().body()!!.string()
            var doc = html.fromHtml()
            var form = doc.selectFirst("form")
            // Group 2 is the URL after the quote that follows window.location.href. An empty
            // result means there is no redirect and helps end the loop.
            var redirect = html.findGroup("window\\.location\\.href [^'\"]+('|\")([^'\"]+)", 2)
            Logger.debug("MEUSANIMES", html)
            // Follow POST forms and script redirects until a page without either is reached.
            while ((form != null && form.attr("method") == "post") || redirect.isNotEmpty()) {
                // When a page has both a POST form and a redirect, the form is followed.
                if (form != null && form.attr("method") == "post") {
                    var action = form.attr("action")
                    if (action.startsWith("//")) {
                        action = "https:$action"
                    }
                    val map = HashMap<String, String>()
                    // Every input, hidden ones included, is sent as name to value; with a repeated
                    // name, the last input's value wins.
                    for (input in form.select("input")) {
                        map[input.attr("name")] = input.attr("value")
                    }
                    html = getApi().postForm(action, map, lastPage).execute().body()!!.string()
                    doc = html.fromHtml()
                    form = doc.selectFirst("form")
                    redirect = html.findGroup("window\\.location\\.href [^'\"]+('|\")([^'\"]+)", 2)
                    Logger.debug("MEUSANIMES", html)
                    lastPage = action
                } else {
                    // Protocol-relative redirects get https: prepended, just like form actions.
                    val currentPage = if (redirect.startsWith("//")) "https:$redirect" else redirect
                    html = getApi().fetchWithReferer(currentPage, lastPage).execute().body()!!.string()
                    doc = html.fromHtml()
                    form = doc.selectFirst("form")
                    redirect = html.findGroup("window\\.location\\.href [^'\"]+('|\")([^'\"]+)", 2)
                    Logger.debug("MEUSANIMES", html)
                    lastPage = currentPage
                }
            }
            // After the loop, doc is the last page of the chain, and its first iframe holds the
            // player.
            val iframe = doc.selectFirst("iframe")!!.attr("src")
            if (iframe.isNotEmpty()) {
                html = getApi().fetchWithReferer(iframe, lastPage).execute().body()!!.string()
                // The sources array is a script literal; quoting the file, type, label and default
                // keys and turning single quotes into double quotes makes it JSON. For example,
                // {file:'a.mp4',label:'480p'} becomes {"file":"a.mp4","label":"480p"}. The match
                // stops before any nested bracket.
                val sources = html.findGroup("sources:\\s?(\\[[^\\[]+\\])", 1).replace("file:", "\"file\":")
                    .replace("type:", "\"type\":").replace("label:", "\"label\":")
                    .replace("default:", "\"default\":").replace("'", "\"")
                val json = JSONArray(sources)
                for (i in 0 until json.length()) {
                    val obj = json.getJSONObject(i);
                    val file = obj.getString("file")
                    val sourceLabel = obj.getString("label")
                    // The quality is read from the label text through findInt, with 720 passed as
                    // its argument.
                    val quality = sourceLabel.findInt(720)
                    // The iframe URL is kept as the Referer for playing the file.
                    links += LinkPlay(link = file, label = label, referer = iframe, isAlternate = isAlternate, quality = quality)
                }
            }
        } catch (e: Exception) {
            Logger.error(e)
        }
        // Emitted even after a failure, so the callback always receives a list, possibly partial
        // or empty.
        emitter.onNext(links)
        emitter.onComplete()
    }

}
