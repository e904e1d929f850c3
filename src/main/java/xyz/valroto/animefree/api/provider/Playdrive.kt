/*
 * Resolves a Playdrive embed link into direct stream links. parseLinks runs fetchLinks on an IO
 * thread and hands its list to the callback on the main thread. fetchLinks fetches the embed page
 * through the client from getApi, takes the eval(function( line, unpacks it and reads the sources
 * array from the result. A failure along the way is logged, and the list built so far is still
 * emitted, so the callback gets an empty or partial list instead of nothing.
 */
package xyz.valroto.animefree.api.provider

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
import unnamed.RegexUtils
import unnamed.Unpacker
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import unnamed.ConverterFactories
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import xyz.valroto.animefree.model.LinkPlay

object Playdrive {

    interface PlaydriveApi {

        @GET
        fun fetchPage( @Url url: String, @Header("Referer") ref: String? ): Call<ResponseBody>

    }

    @Synchronized
    fun getApi(): PlaydriveApi {

        if ( !::api.isInitialized ) {

            api = Retrofit.Builder()
                    .baseUrl( "https://playdrive.xyz" )
                    .addConverterFactory( ConverterFactories.gson() )
                    .client(
                            OkHttpClient.Builder()
                                    .addInterceptor( HeaderInterceptor( "https://playdrive.xyz" ) )
                                    .addInterceptor( CookieInterceptor( "https://playdrive.xyz" ) )
                                    .addInterceptor( HttpLoggingInterceptor().
                                            apply { level = HttpLoggingInterceptor.Level.NONE }
                                    )
                                    .build()
                    )
                    .build()
                    .create( PlaydriveApi::class.java )
        }

        return api
    }

    private lateinit var api: PlaydriveApi

    fun parseLinks( originalLink: LinkPlay, callback: LinkCallback ) {

        val onNext: (Any) -> Unit = {

            @Suppress( "UNCHECKED_CAST" )
            callback.onLinks( it as List<LinkPlay> )

        }

        // fetchLinks catches Exception itself, so this handler only sees throwables that get past
        // that catch.
        val onError: (Any) -> Unit = {

            Logger.error( Exception( it as Throwable ) )

        }

        Observable.create<List<LinkPlay>> {
            fetchLinks( originalLink, it )
        }.
                subscribeOn( Schedulers.io() ).
                observeOn( AndroidSchedulers.mainThread() ).
                subscribe( onNext, onError )

    }

    fun fetchLinks( originalLink: LinkPlay, emitter: ObservableEmitter<List<LinkPlay>> ) {

        val out = ArrayList<LinkPlay>()

        try {

            val link = originalLink.link
            val label = originalLink.label

            // A missing body makes !! throw, which lands in the catch below with out still empty.
            val body = getApi().fetchPage( link, originalLink.referer ).execute().body()!!

            // Without DOTALL the match stops at the line break, so script runs from eval(function(
            // to the end of that line; an empty match skips all parsing.
            val script = RegexUtils.findMatch(
                    body.string(),
                    "eval\\(function\\(.+"
            )

            if ( script.isNotEmpty() ) {

                val unpacked = Unpacker( script ).unpack()

                if ( unpacked.isNotEmpty() ) {

                    // Group 1 is the bracketed array from sources: up to the first ']' after it.
                    val source = RegexUtils.findGroup(
                            unpacked,
                            "sources:(\\[[^\\]]+\\])",
                            1
                    )

                    val sources = JSONArray( source )

                    for ( i in 0 until sources.length() ) {

                        val item = sources.getJSONObject( i )

                        var file = item.getString( "file" )
                        val sourceLabel = item.getString( "label" )

                        // The label is turned into a quality, with 480 as the fallback value.
                        val quality = RegexUtils.toIntOr( sourceLabel, 480 )

                        // A root-relative path such as /hls/a.m3u8 gets RegexUtils.originOf(link)
                        // put in front; absolute URLs pass through unchanged.
                        if ( file.startsWith( "/" ) ) {

                            file = RegexUtils.originOf( link ) + file

                        }

                        out.add(
                                LinkPlay(
                                        file, label, quality, referer = link,
                                        range = "bytes=0-"
                                )
                        )

                    }

                }

            }

        } catch ( e: Exception ) {

            Logger.error( e )

        }

        // Runs after the try on success and failure alike, so each call emits exactly one list and
        // then completes.
        emitter.onNext( out )
        emitter.onComplete()

    }

}
