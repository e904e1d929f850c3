/*
 * Gathers stream variants for a link in three stages. It first fetches a config object that gives
 * the manifest endpoint, then fetches the list of entries for the link, then downloads a master
 * playlist for each entry and parses its variants. All requests share one client built on demand.
 * Its base URL comes from AppConfig, and fetchPage takes absolute URLs that replace that base. The
 * work runs on the io scheduler, and the collected list reaches the callback on the main thread
 * even after a failure.
 */
package xyz.valroto.animefree.api.provider

import android.util.Base64

import java.util.regex.Pattern

import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import unnamed.CookieInterceptor
import unnamed.HeaderInterceptor
import unnamed.LinkCallback
import unnamed.Logger
import unnamed.RegexUtils
import unnamed.ResponseBodies
import io.reactivex.Observable
import retrofit2.http.Query
import unnamed.ConverterFactories
import retrofit2.Call
import retrofit2.http.Url
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.OkHttpClient
import retrofit2.http.GET
import okhttp3.ResponseBody
import retrofit2.http.Header
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import xyz.valroto.animefree.model.LinkPlay
import xyz.valroto.animefree.utils.AppConfig

object PinkBirdV2 {
    interface PinkBirdV2Api {
        @GET("pink-bird-v2/pref.php")
        fun fetchPref(
            @Query("link") link: String,
            @Header("Referer") referer: String
        ): Call<JSONObject>

        /**
         * The method=config query is fixed in the path, so this call takes no parameters.
         */
        @GET("pink-bird-v2/pref.php?method=config")
        fun fetchConfig(): Call<JSONObject>

        /**
         * Without an explicit argument, Referer defaults to the same origin as the interceptors
         * use.
         */
        @GET
        fun fetchPage(
            @Url url: String,
            @Header("Referer") referer: String = "https://kaast1.com"
        ): Call<ResponseBody>
    }

    private var api: PinkBirdV2Api? = null

    @Synchronized
    fun getApi(): PinkBirdV2Api {
        if (api == null) {
            val httpBuilder = OkHttpClient.Builder()
            httpBuilder.addInterceptor(HeaderInterceptor("https://kaast1.com"))
            httpBuilder.addInterceptor(CookieInterceptor("https://kaast1.com"))
            val httpLogging = HttpLoggingInterceptor()
            httpLogging.level = HttpLoggingInterceptor.Level.NONE
            httpBuilder.addInterceptor(httpLogging)

            api = Retrofit.Builder()
                .baseUrl(AppConfig.serverUrl("https://kaast1.com") + "/")
                .addConverterFactory(ConverterFactories.gson())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpBuilder.build())
                .build()
                .create(PinkBirdV2Api::class.java)
        }
        return api!!
    }

    fun loadLinks(
        link: String,
        prefix: String,
        referer: String,
        isAlternate: Boolean,
        callback: LinkCallback,
    ) {
        Observable.create<List<LinkPlay>> { emitter ->
            val links = ArrayList<LinkPlay>()
            try {
                val configResponse = getApi().fetchConfig().execute().body()
                val manifestEndpoint = configResponse!!.getString("manifest_endpoint")
                val cua = String(
                    Base64.decode(configResponse.getString("cua"), Base64.DEFAULT),
                    Charsets.UTF_8
                )

                // The value of the link= parameter, up to the next &, is sent as the query, and
                // the full original link is sent as the Referer.
                val encodedLink = RegexUtils.findGroup(link, "link=([^&]+)")
                val prefResponse = getApi().fetchPref(encodedLink, link).execute().body()
                val dataArray = prefResponse!!.getJSONArray("data")
                for (i in 0 until dataArray.length()) {
                    // Each entry's eid is Base64-decoded into a path segment: an endpoint E and a
                    // decoded "abc" give "E/abc/master.m3u8".
                    val eid = String(
                        Base64.decode(dataArray.getJSONObject(i).getString("eid"), Base64.DEFAULT),
                        Charsets.UTF_8
                    )
                    val masterUrl = "$manifestEndpoint/$eid/master.m3u8"
                    // Variant streams of the master playlist, resolved against its base URL
                    val matcher = Pattern.compile("#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).*\\n(.+)")
                        .matcher(ResponseBodies.bodyString(getApi().fetchPage(masterUrl)))
                    // Variant URIs are prefixed with the base URL of the master playlist, so
                    // relative entries such as "720.m3u8" point next to master.m3u8.
                    while (matcher.find()) {
                        links.add(
                            LinkPlay(
                                link = RegexUtils.getBaseUrl(masterUrl) + matcher.group(2),
                                label = prefix,
                                isAlternate = isAlternate,
                                referer = "https://kaast1.com",
                                quality = matcher.group(1)!!.toInt()
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                Logger.log(e)
            }
            // Emitted outside the try, so the callback receives whatever was collected before an
            // exception, including an empty list.
            emitter.onNext(links)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items -> callback.onLinks(items) }, { error -> Logger.log(Exception(error)) })
    }
}
