/*
 * Turns an embed page link into a single direct video link. parseLinks runs loadLinks on an IO
 * thread and delivers the result to the callback on the main thread. loadLinks fetches the page
 * and finds the /pass_md5 path in it. It then requests that path on the same host with the page as
 * Referer, and if the reply is a URL, builds the final link with tokenizeUrl using the path's last
 * segment as token. Failures are logged and an empty list is emitted.
 */
package xyz.valroto.animefree.api.provider

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url
import unnamed.CookieInterceptor
import unnamed.LinkCallback
import unnamed.HeaderInterceptor
import unnamed.findFirst
import unnamed.findGroup
import unnamed.ConverterFactories
import unnamed.Logger
import io.reactivex.schedulers.Schedulers
import xyz.valroto.animefree.model.LinkPlay

object DoodTo {

    interface Api {

        @GET
        fun fetchPage(@Url url: String): Call<ResponseBody>

        @GET
        fun fetchWithReferer(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>

    }

    /**
     * Holds the one client shared by every call; it is built lazily by getApi.
     */
    private var api: Api? = null

    /**
     * Synchronized so that concurrent first calls build only one client.
     */
    @Synchronized
    fun getApi(): Api {
        if (api == null) {
            val builder = OkHttpClient.Builder().apply {
                val cookieInterceptor = CookieInterceptor("https://dood.to")
                val headerInterceptor = HeaderInterceptor("https://dood.to")
                addInterceptor(headerInterceptor)
                addInterceptor(cookieInterceptor)
                val logger = HttpLoggingInterceptor()
                logger.level = HttpLoggingInterceptor.Level.NONE
                addInterceptor(logger)
            }
            val client: OkHttpClient = builder.build()


            val retrofit = Retrofit.Builder()
                .baseUrl("https://dood.to")
                .addConverterFactory(ConverterFactories.gson())
                .client(client)
                .build()
            api = retrofit.create(Api::class.java)
        }
        return api!!
    }


    // Appends a random 10-character suffix, then the token and the current time as expiry.
    fun tokenizeUrl(url: String?, token: String?): String {
        val stringBuilder = StringBuilder();
        var x = 0;
        while (x < 10) {
            // floor(random * 62) gives an index from 0 to 61, matching the 62 characters of the
            // alphabet.
            stringBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray()[Math.floor(Math.random() * 62).toInt()]);
            x++;
        }
        return url + stringBuilder + "?token=" + token + "&expiry=" + System.currentTimeMillis();
    }


    fun parseLinks(link: String, label: String, referer: String, isAlternate: Boolean, callback: LinkCallback) {
        Observable.create<List<LinkPlay>> { emitter -> loadLinks(link, label, isAlternate, emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.onLinks(it) }, { Logger.error(Exception(it)) })
    }

    private fun loadLinks(link: String, label: String, isAlternate: Boolean, emitter: ObservableEmitter<List<LinkPlay>>) {
        val links = mutableListOf<LinkPlay>()
        try {
            val html = getApi().fetchPage(link).execute().body()!!.string()
            // Only the first pass_md5 path in the page is used; when nothing matches, the length
            // check below skips the rest.
            val path = html.findFirst("\\/pass_md5[^']+")
            Logger.debug("DOOD", path)
            if (path.length > 0) {
                val domain = link.findFirst("https?:\\/\\/[^\\/]+")
                val body = getApi().fetchWithReferer("$domain$path", link).execute().body()!!.string()
                // Only a reply starting with http is treated as the base video URL; anything else
                // leaves the list empty.
                if (body.isNotEmpty() && body.startsWith("http")) {
                    // The token is the last path segment, e.g. "/pass_md5/a/b" gives "b".
                    val finalUrl = tokenizeUrl(body, path.findGroup("\\/([^\\/]+)$", 1))
                    // The embed page is kept as the Referer for playback.
                    links += LinkPlay(finalUrl, label, referer = link, isAlternate = isAlternate)
                }
            }
        } catch (e: Exception) {
            Logger.error(e)
        }
        // Emitted even after a failure, so the callback always receives a list.
        emitter.onNext(links)
        emitter.onComplete()
    }

}
