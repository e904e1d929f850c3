/*
 * Pulls direct video URLs out of an embed page. parseLinks runs loadLinks on an IO thread and
 * passes each emitted list to the callback on the main thread. loadLinks fetches the page named by
 * the link's referer, extracts the player's source array from the script and turns each entry into
 * a LinkPlay with the original label. getApi builds the Retrofit client on first use and reuses
 * it.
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
import retrofit2.http.Url
import unnamed.CookieInterceptor
import unnamed.LinkCallback
import unnamed.Logger
import unnamed.HeaderInterceptor
import unnamed.findGroup
import unnamed.ConverterFactories
import xyz.valroto.animefree.model.LinkPlay

object Anishin {

    /**
     * Assigned only inside the synchronized getApi.
     */
    private lateinit var api: Api


    fun parseLinks(originalLink: LinkPlay, callback: LinkCallback) {
        Observable.create { emitter: ObservableEmitter<List<LinkPlay>> ->
            loadLinks(originalLink, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callback.onLinks(it)
            }, {
                Logger.log(Exception(it))
            })
    }

    private fun loadLinks(originalLink: LinkPlay, emitter: ObservableEmitter<List<LinkPlay>>) {
        try {
            // The page to scrape is the original link's referer, not its own URL; that same URL
            // becomes the referer of every result.
            val url = originalLink.referer
            val label = originalLink.label

            val doc = getApi().fetchPage(url).execute().body()!!
                .string()

            // The player's source array is a JS literal; quote its keys to make it valid JSON.
            val json = doc.findGroup("source[^\\[\\{]+(\\[.+\\])", 1, "")
                .replace("file:", "\"file\":")
                .replace("type:", "\"type\":")
            // The pattern's default of "" leaves this empty when no source array exists, and then
            // only completion is signalled. Example: sources: [{file:"a.mp4",type:"mp4"}] becomes
            // [{"file":"a.mp4","type":"mp4"}]; the greedy match runs to the last ']'.
            if (json.isNotEmpty()) {
                val jsonArray = JSONArray(json)

                val list = arrayListOf<LinkPlay>()
                for (index in 0 until jsonArray.length()) {
                    val item = jsonArray.getJSONObject(index)
                    val videoUrl = item.getString("file")

                    list += LinkPlay(videoUrl, label, referer = url)
                }

                emitter.onNext(list)
            }
        } catch (e: Exception) {
            Logger.log(e)
        }
        // Completes even after a failure, so the stream always ends; in that case the callback is
        // never called.
        emitter.onComplete()
    }

    @Synchronized
    fun getApi(): Api {
        // The check runs under the lock, so concurrent first calls build only one client.
        if (!::api.isInitialized) {
            val client = OkHttpClient.Builder()
            client.addInterceptor(HeaderInterceptor("https://anishin.xyz"))
            client.addInterceptor(CookieInterceptor("https://anishin.xyz"))
            client.addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })

            api = Retrofit.Builder()
                .baseUrl("https://anishin.xyz")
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
