/*
 * Resolves a player page into per-quality video links. parseLinks runs loadLinks on an IO thread
 * and delivers the result to the callback on the main thread. loadLinks requests the link with the
 * given Referer header, extracts the JSON source array from the page, and builds one LinkPlay per
 * entry, carrying its quality and the isM3U8 flag. The list is always emitted once, even if empty
 * or partial, and then the stream completes. getApi creates the Retrofit client lazily under a
 * lock.
 */
package xyz.valroto.animefree.api.provider

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url
import unnamed.CookieInterceptor
import unnamed.LinkCallback
import unnamed.Logger
import unnamed.HeaderInterceptor
import unnamed.ResponseBodies
import unnamed.findGroup
import unnamed.firstInt
import unnamed.ConverterFactories
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import xyz.valroto.animefree.model.LinkPlay

object Betaplayer {

    private lateinit var api: Api


    fun parseLinks(
        link: String,
        label: String,
        referer: String,
        isM3U8: Boolean,
        callback: LinkCallback
    ) {
        Observable.create { emitter: ObservableEmitter<List<LinkPlay>> ->
            loadLinks(link, referer, label, isM3U8, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callback.onLinks(it)
            }, {
                Logger.log(Exception(it))
            })
    }

    private fun loadLinks(
        link: String,
        referer: String,
        label: String,
        isM3U8: Boolean,
        emitter: ObservableEmitter<List<LinkPlay>>
    ) {

        // Created outside the try, so entries parsed before a failure are still emitted below.
        val list = arrayListOf<LinkPlay>()

        try {

            val doc =
                getApi().fetchJson(link, referer).let { ResponseBodies.bodyString(it) }

            // Captures the bracketed array that follows "JSON", running greedily to the last ']'
            // in the page.
            val json = doc.findGroup("JSON[^\\[]+(\\[.+\\])", 1)

            val jsonArray = JSONArray(json)
            for (jsonIndex in 0 until jsonArray.length()) {
                val jsonItem = jsonArray.getJSONObject(jsonIndex)

                val url = jsonItem.getString("file")
                val labelRaw = jsonItem.getString("label")

                // The quality is the label's first integer, e.g. "720p" gives 720.
                val quality = labelRaw.firstInt()
                list += LinkPlay(
                    url,
                    label,
                    quality = quality,
                    referer = link,
                    isM3U8 = isM3U8
                )
            }

        } catch (e: Exception) {
            Logger.log(e)
        }
        // Emitted unconditionally, so the callback always receives exactly one list, which may be
        // empty.
        emitter.onNext(list)
        emitter.onComplete()
    }

    @Synchronized
    fun getApi(): Api {
        // Guarded by @Synchronized, so concurrent first calls create a single client.
        if (!::api.isInitialized) {
            val client = OkHttpClient.Builder()
            client.addInterceptor(HeaderInterceptor("https://betaplayer.life"))
            client.addInterceptor(CookieInterceptor("https://betaplayer.life"))
            client.addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })

            api = Retrofit.Builder()
                .baseUrl("https://betaplayer.life")
                .addConverterFactory(ConverterFactories.gson())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client.build())
                .build()
                .create(Api::class.java)
        }
        return api
    }

    interface Api {
        @GET
        fun fetchJson(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>
    }

}
