/*
 * Turns a video-hosting page into quality-tagged stream links. parseLinks runs loadLinks on an IO
 * thread and hands the list to the callback on the main thread. loadLinks fetches the page, takes
 * its embedded JSON object, and maps each "streams" entry to a LinkPlay whose quality comes from
 * the entry's format id. A list is emitted only when parsing succeeds; the stream completes either
 * way. getApi lazily builds one shared Retrofit client.
 */
package xyz.valroto.animefree.api.provider

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import unnamed.CookieInterceptor
import unnamed.LinkCallback
import unnamed.Logger
import unnamed.HeaderInterceptor
import unnamed.findFirst
import unnamed.ConverterFactories
import xyz.valroto.animefree.model.LinkPlay

object Blogger {

    private lateinit var api: Api


    fun parseLinks(
        link: String,
        label: String,
        isM3U8: Boolean,
        callback: LinkCallback
    ) {
        Observable.create { emitter: ObservableEmitter<List<LinkPlay>> ->
            loadLinks(link, label, isM3U8, emitter)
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
        label: String,
        isM3U8: Boolean,
        emitter: ObservableEmitter<List<LinkPlay>>
    ) {

        val list = arrayListOf<LinkPlay>()

        try {
            val doc = getApi().fetchPage(link).execute().body()!!.string()
            // Greedy match from the first '{' to the last '}' in the page, which must parse as one
            // JSON object.
            val json = doc.findFirst("\\{.+\\}")
            val streams = JSONObject(json).getJSONArray("streams")

            for (jsonIndex in 0 until streams.length()) {
                val videoLink = streams.getJSONObject(jsonIndex).getString("play_url")
                val formatId = streams.getJSONObject(jsonIndex).getInt("format_id")
                // Map the stream's format id to its video height.
                val quality = when (formatId) {
                    18 -> 360
                    22 -> 720
                    59 -> 480
                    else -> 1080
                }

                list += LinkPlay(
                    videoLink,
                    label,
                    quality = quality,
                    isM3U8 = isM3U8
                )
            }
            // Reached only if every stream parsed; any failure skips the emission, so the callback
            // is not called at all.
            emitter.onNext(list)
        } catch (e: Exception) {
            Logger.log(e)
        }
        // Always completes, so the subscription ends even after an error.
        emitter.onComplete()
    }

    @Synchronized
    fun getApi(): Api {
        // The lock on getApi means that simultaneous first calls still build only one client.
        if (!::api.isInitialized) {
            val client = OkHttpClient.Builder()
            client.addInterceptor(HeaderInterceptor("https://www.blogger.com"))
            client.addInterceptor(CookieInterceptor("https://www.blogger.com"))
            client.addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })

            api = Retrofit.Builder()
                .baseUrl("https://www.blogger.com")
                .addConverterFactory(ConverterFactories.gson())
                .client(client.build())
                .build()
                .create(Api::class.java)
        }
        return api
    }

    interface Api {
        @GET
        fun fetchPage(@Url url: String): Call<ResponseBody>
    }

}
