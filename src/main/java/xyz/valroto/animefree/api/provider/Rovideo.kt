/*
 * Turns a Rovideo embed page into one direct video link. parseLinks runs fetchLinks on an IO
 * thread and delivers on the main thread. fetchLinks fetches the page with the given Referer,
 * pulls the flashvars object literal out of it, rewrites that into JSON and reads video_url and
 * video_url_text. A link is emitted only when a URL is found, so after any failure the callback is
 * never called and the stream just completes.
 */
package xyz.valroto.animefree.api.provider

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
import unnamed.Logger
import unnamed.HeaderInterceptor
import unnamed.RegexUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import unnamed.ConverterFactories
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import xyz.valroto.animefree.model.LinkPlay

object Rovideo {

    interface RovideoApi {

        @GET
        fun fetchPage( @Url url: String, @Header("Referer") ref: String ): Call<ResponseBody>

    }

    @Synchronized
    fun getApi(): RovideoApi {

        if ( !::api.isInitialized ) {

            api = Retrofit.Builder()
                    .baseUrl( "https://www.rovideo.net" )
                    .addConverterFactory( ConverterFactories.gson() )
                    .client(
                            OkHttpClient.Builder()
                                    .addInterceptor( HeaderInterceptor( "https://www.rovideo.net" ) )
                                    .addInterceptor( CookieInterceptor( "https://www.rovideo.net" ) )
                                    .addInterceptor( HttpLoggingInterceptor().
                                            apply { level = HttpLoggingInterceptor.Level.NONE }
                                    )
                                    .build()
                    )
                    .build()
                    .create( RovideoApi::class.java )
        }

        return api
    }

    private lateinit var api: RovideoApi

    fun parseLinks( linkEmbed: String, label: String, referer: String,
                    callback: LinkCallback ) {

        val onNext: (Any) -> Unit = {

            @Suppress( "UNCHECKED_CAST" )
            callback.onLinks( it as List<LinkPlay> )

        }

        // Errors are ignored here
        val onError: (Any) -> Unit = {
        }

        Observable.create<List<LinkPlay>> {
            fetchLinks( linkEmbed, referer, label, it )
        }.
                subscribeOn( Schedulers.io() ).
                observeOn( AndroidSchedulers.mainThread() ).
                subscribe( onNext, onError )

    }

    fun fetchLinks( linkEmbed: String, referer: String, label: String,
                    emitter: ObservableEmitter<List<LinkPlay>> ) {

        try {

            val body = getApi().fetchPage( linkEmbed, referer ).execute().body()!!

            // Group 1 starts at the first '{' after flashvars and, being greedy, ends at the last
            // '}' before the next '{'. It holds one flat object with no nested braces.
            val vars = RegexUtils.findGroup(
                    body.string(), "flashvars[^\\{]+(\\{([^\\{]|\\n)+\\})", 1
            )

            val flashVars = vars.replace(
                    "([a-z|A-Z|_]+):\\s".toRegex(), "\"$1\":"
            ).replace( "'", "\"" )

            val json = JSONObject( flashVars )

            Logger.log( "ROVIDEO", json.toString() )

            val videoUrl = json.getString( "video_url" )

            // Text before the first http is dropped, and the match runs to the end of the line; an
            // empty result emits nothing.
            val file = RegexUtils.findMatch(
                    videoUrl, "https?.+"
            )

            if ( file.isNotEmpty() ) {

                // The current time is appended as one more query parameter, e.g. ...?x=1 becomes
                // ...?x=1&rnd=<current millis>, giving a URL that changes from call to call.
                val link = "$file&rnd=" + System.currentTimeMillis()

                // A video_url_text of 720p gives 720; when there are no digits before a p, the
                // fallback "480" is parsed instead.
                val quality = RegexUtils.findGroup(
                        json.getString( "video_url_text" ),
                        "(\\d+)p",
                        1,
                        "480"
                ).toInt()

                emitter.onNext(
                    listOf(
                        LinkPlay(
                            link, label, quality, referer = linkEmbed,
                            range = "bytes=0-"
                        )
                    )
                )

            }

        } catch ( e: Exception ) {

            Logger.error( e )

        }

        // Runs on success and failure alike, so the stream always completes after zero or one
        // list.
        emitter.onComplete()

    }

}
