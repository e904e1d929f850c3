/*
 * Turns an HLS master playlist into one LinkPlay per variant stream. loadLinks wraps parseStreams
 * in an Observable that runs on the io scheduler and delivers its result on the main thread.
 * parseStreams can also be called directly; it blocks on the network request. The client is built
 * once, on demand, with header and cookie interceptors for the host.
 */
package xyz.valroto.animefree.api.provider

import android.annotation.SuppressLint

import java.util.regex.Pattern

import okhttp3.logging.HttpLoggingInterceptor

import unnamed.CookieInterceptor
import unnamed.HeaderInterceptor
import unnamed.LinkCallback
import unnamed.Logger
import io.reactivex.Observable
import unnamed.ConverterFactories
import retrofit2.Call
import retrofit2.http.Url
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.OkHttpClient
import retrofit2.http.GET
import okhttp3.ResponseBody
import io.reactivex.schedulers.Schedulers
import retrofit2.http.Headers
import retrofit2.Retrofit

import xyz.valroto.animefree.model.LinkPlay

object Openstream {
    interface OpenstreamApi {
        @GET
        @Headers("Connection: keep-alive")
        fun fetchEmbed(
            @Url url: String
        ): Call<ResponseBody>
    }

    private var api: OpenstreamApi? = null

    @Synchronized
    fun getApi(): OpenstreamApi {
        if (api == null) {
            val httpBuilder = OkHttpClient.Builder()
            httpBuilder.addInterceptor(HeaderInterceptor("https://openstream.io", false))
            httpBuilder.addInterceptor(CookieInterceptor("https://openstream.io"))
            val httpLogging = HttpLoggingInterceptor()
            httpLogging.level = HttpLoggingInterceptor.Level.NONE
            httpBuilder.addInterceptor(httpLogging)

            api = Retrofit.Builder()
                .baseUrl("https://openstream.io")
                .addConverterFactory(ConverterFactories.gson())
                .client(httpBuilder.build())
                .build()
                .create(OpenstreamApi::class.java)
        }
        return api!!
    }

    /**
     * The lint check is suppressed because the Disposable is dropped, and the error handler is
     * empty. parseStreams catches its own exceptions, so a list, possibly empty, is still emitted.
     */
    @SuppressLint("CheckResult")
    fun loadLinks(
        embedLink: String,
        prefix: String,
        callback: LinkCallback,
    ) {
        Observable.create<List<LinkPlay>> { emitter ->
            emitter.onNext(parseStreams(embedLink, prefix))
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items -> callback.onLinks(items) }, {})
    }

    /**
     * Blocking call that must run off the main thread. Variants matched before a failure are kept
     * in the returned list. For example, a line
     * "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720" followed by "v720.m3u8" yields
     * quality 720 with link "v720.m3u8", and the URI line is used exactly as it appears.
     */
    fun parseStreams(embedLink: String, prefix: String): List<LinkPlay> {
        val links = ArrayList<LinkPlay>()
        try {
            val response = getApi().fetchEmbed(embedLink).execute().body()
            val playlist = response!!.string()
            // Each variant stream: height from RESOLUTION, URL on the following line
            val pattern = Pattern.compile("#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).*\\n(.+)")
            val matcher = pattern.matcher(playlist)
            // Each find resumes after the previous match, so variants are added in playlist order.
            while (matcher.find()) {
                links.add(
                    LinkPlay(
                        link = matcher.group(2)!!, label = prefix,
                        quality = matcher.group(1)!!.toInt()
                    )
                )
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
        return links
    }
}
