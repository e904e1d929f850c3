/*
 * Turns an embed page into playable video links. loadLinks fetches the page through a Retrofit
 * client that is built once, reads the JSON options from the player element, and maps each entry
 * of its nested video list to a LinkPlay with a numeric height. Network and parsing run on the io
 * scheduler, and the result reaches the callback on the Android main thread. One user agent value
 * is used both by the header interceptor and by every link produced, so playback requests present
 * the same agent as the fetch.
 */
package xyz.valroto.animefree.api.provider

import okhttp3.logging.HttpLoggingInterceptor

import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONObject

import unnamed.CookieInterceptor
import unnamed.HeaderInterceptor
import unnamed.LinkCallback
import unnamed.Logger
import unnamed.UserAgents
import io.reactivex.Observable
import org.jsoup.Jsoup
import unnamed.ConverterFactories
import retrofit2.Call
import retrofit2.http.Url
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.OkHttpClient
import retrofit2.http.GET
import okhttp3.ResponseBody
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit

import xyz.valroto.animefree.model.LinkPlay

object OkRu {
    interface OkRuApi {
        @GET
        fun fetchEmbed(
            @Url url: String
        ): Call<ResponseBody>
    }

    /**
     * Created on the first getApi call and reused after that; other code should go through getApi
     * rather than read this field.
     */
    private var api: OkRuApi? = null
    /**
     * Lazy, so the agent is picked once and then stays the same for the life of the process.
     */
    private val defaultUserAgent by lazy {
        UserAgents.getUserAgent(false)
    }

    /**
     * Synchronized so that concurrent first calls from io threads build only one client.
     */
    @Synchronized
    fun getApi(): OkRuApi {
        if (api == null) {
            val httpBuilder = OkHttpClient.Builder()
            httpBuilder.addInterceptor(HeaderInterceptor("https://ok.ru", getUserAgent()))
            httpBuilder.addInterceptor(CookieInterceptor("https://ok.ru"))
            val httpLogging = HttpLoggingInterceptor()
            // Level NONE, so this interceptor logs nothing.
            httpLogging.level = HttpLoggingInterceptor.Level.NONE
            httpBuilder.addInterceptor(httpLogging)

            api = Retrofit.Builder()
                .baseUrl("https://ok.ru")
                .addConverterFactory(ConverterFactories.gson())
                .client(httpBuilder.build())
                .build()
                .create(OkRuApi::class.java)
        }
        return api!!
    }

    fun getUserAgent() = defaultUserAgent

    /**
     * The Disposable is discarded, so the caller cannot cancel the work. If anything throws, the
     * error is logged and onComplete follows without any onNext, so callback.onLinks is not
     * invoked for that attempt.
     */
    fun loadLinks(
        embedLink: String,
        prefix: String,
        isAlternate: Boolean,
        callback: LinkCallback,
    ) {
        Observable.create<List<LinkPlay>> { emitter ->
            try {
                val response = getApi().fetchEmbed(embedLink).execute().body()
                // body() is null for unsuccessful responses; the !! then throws, and the catch
                // below handles it.
                val responseText = response!!.string()
                // The data-options attribute holds HTML-escaped JSON, so it is unescaped before
                // parsing; a page without the player element makes selectFirst return null and the
                // !! throws.
                val options = StringEscapeUtils.unescapeHtml4(
                    Jsoup.parse(responseText)
                        .selectFirst("div[data-module=OKVideo]")!!
                        .attr("data-options")
                )
                // metadata is a JSON string nested inside flashvars, so it needs a second parse on
                // the next statement.
                val metadata = JSONObject(options)
                    .getJSONObject("flashvars").getString("metadata")
                val videos = JSONObject(metadata)
                    .getJSONArray("videos")
                val links = ArrayList<LinkPlay>()

                for (i in 0 until videos.length()) {
                    val video = videos.getJSONObject(i)
                    val videoType = video.getString("name")
                    val videoLink = video.getString("url")
                    // For example, a video named "sd" gets quality 480, and any name not listed
                    // falls back to 720.
                    links.add(
                        LinkPlay(
                            // OK.ru quality names mapped to video heights
                            link = videoLink, label = prefix, quality = when (videoType) {
                                "full" -> 1080
                                "sd" -> 480
                                "hd" -> 720
                                "low" -> 320
                                "mobile", "lowest" -> 240
                                else -> 720
                            }, referer = embedLink, origin = "https://ok.ru", isAlternate = isAlternate,
                            userAgent = getUserAgent()
                        )
                    )
                }
                emitter.onNext(links)
            } catch (e: Exception) {
                Logger.log(e)
            }
            // Reached on both the success path and the failure path, which ends the stream either
            // way.
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items -> callback.onLinks(items) }, { error -> Logger.log(Exception(error)) })
    }
}
