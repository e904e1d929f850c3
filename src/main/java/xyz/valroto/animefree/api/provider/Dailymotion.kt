/*
 * Resolves a video page link into a list of playable HLS variant streams, one per quality above
 * 300. parseLinks runs loadLinks on an IO thread and hands the resulting list to the callback on
 * the main thread. loadLinks makes three requests in order through the single client from getApi:
 * the page, then a metadata JSON whose URL and cookies come from the page's embedded player
 * config, then the master playlist that the metadata points to. Any Exception along the way is
 * logged, and the links gathered so far, possibly none, are still emitted.
 */
package xyz.valroto.animefree.api.provider

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.regex.Pattern
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url
import unnamed.CookieInterceptor
import unnamed.LinkCallback
import unnamed.ResponseBodies
import unnamed.HeaderInterceptor
import unnamed.findGroup
import unnamed.ConverterFactories
import unnamed.Logger
import io.reactivex.schedulers.Schedulers
import xyz.valroto.animefree.model.LinkPlay

object Dailymotion {

    interface Api {

        @GET
        fun fetchPage(@Url url: String): Call<ResponseBody>

        @GET
        fun fetchMetadata(@Url url: String, @Header("Cookie") cookie: String, @Header("Referer") referer: String): Call<ResponseBody>

    }

    /**
     * Holds the one client shared by every call; it is built lazily by getApi.
     */
    private var api: Api? = null

    /**
     * Synchronized so that concurrent first calls build only one client; the interceptors run in
     * the order headers, cookies, then logging at level NONE.
     */
    @Synchronized
    fun getApi(): Api {
        if (api == null) {
            val builder = OkHttpClient.Builder().apply {
                val cookieInterceptor = CookieInterceptor("https://www.dailymotion.com")
                val headerInterceptor = HeaderInterceptor("https://www.dailymotion.com", true, false)
                addInterceptor(headerInterceptor)
                addInterceptor(cookieInterceptor)
                val logger = HttpLoggingInterceptor()
                logger.level = HttpLoggingInterceptor.Level.NONE
                addInterceptor(logger)
            }
            val client: OkHttpClient = builder.build()


            val retrofit = Retrofit.Builder()
                .baseUrl("https://www.dailymotion.com")
                .addConverterFactory(ConverterFactories.gson())
                .client(client)
                .build()
            api = retrofit.create(Api::class.java)
        }
        return api!!
    }


    fun parseLinks(link: String, label: String, referer: String, isAlternate: Boolean, callback: LinkCallback) {
        // The Observable emits exactly one list and then completes; anything thrown outside
        // loadLinks's own try reaches Logger through the error consumer.
        Observable.create<List<LinkPlay>> { emitter -> loadLinks(link, label, isAlternate, emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.onLinks(it) }, { Logger.error(Exception(it)) })
    }

    private fun loadLinks(link: String, label: String, isAlternate: Boolean, emitter: ObservableEmitter<List<LinkPlay>>) {
        val links = mutableListOf<LinkPlay>()
        try {
            val html = getApi().fetchPage(link).execute().body()!!.string()
            // The greedy group takes the text from the first brace after __PLAYER_CONFIG__ to the
            // last closing brace on that line. Its "context" object supplies v1st,
            // traffic_segment, dmvk and the metadata URL template.
            val config = JSONObject(html.findGroup("__PLAYER_CONFIG__[^\\{]+(\\{.+\\})", 1)).getJSONObject("context")
            val v1st = config.getString("v1st")
            val ts = config.getString("traffic_segment")
            val dmvk = config.getString("dmvk")
            // The id is the text after /video/ up to any query string, e.g.
            // ".../video/x8abc?foo=1" gives "x8abc".
            val videoId: String = link.findGroup("\\/video\\/([^\\?]+)", 1)
            val template = config.getString("metadata_template_url")
            // :videoId is filled in, :embedder and :referer are blanked, and v1st is appended
            // again as dmV1st.
            val url = template.replace(":videoId", videoId).replace(":embedder", "").replace(":referer", "") +
                    "&is_native_app=0&dmV1st=$v1st"
            // The same three config values are sent back as the Cookie header of the metadata
            // request.
            val cookie = "v1st=$v1st; dmvk=$dmvk; ts=$ts"

            val metadataJson = ResponseBodies.bodyString(getApi().fetchMetadata(url, cookie, link))
            // Only the first entry of the "auto" quality is used; its URL is a master playlist.
            val autoUrl = JSONObject(metadataJson).getJSONObject("qualities").getJSONArray("auto").getJSONObject(0).getString("url")
            val m3uBody = getApi().fetchPage(autoUrl).execute().body()!!.string()
            // Each variant tag with a numeric NAME is matched together with the following line,
            // which holds that variant's playlist URL. For example, NAME="720" followed by a URL
            // line yields quality 720 and that URL.
            val regex = "#EXT-X-STREAM-INF.+NAME=\"(\\d+)\".+\\n(.+)"
            val matcher = Pattern.compile(regex).matcher(m3uBody)
            while (matcher.find()) {
                val quality = matcher.group(1).toInt()
                val playlist = matcher.group(2)
                // Variants whose NAME is 300 or lower are left out.
                if (quality > 300) {
                    links += LinkPlay(playlist, label, quality, isAlternate = isAlternate)
                }
            }
        } catch (e: Exception) {
            Logger.error(e)
        }
        // This is reached even after a failure, so the callback always gets a list, possibly
        // empty.
        emitter.onNext(links)
        emitter.onComplete()
    }

}
