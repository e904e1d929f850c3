/*
 * Resolves a Playtube embed link into direct stream links. parseLinks runs fetchLinks on an IO
 * thread and delivers its result to the callback on the main thread. fetchLinks loads the embed
 * page with the caller's referer, unpacks the eval(function( script line and turns its sources
 * array into LinkPlay entries. Errors are logged inside fetchLinks, and the list is emitted
 * anyway, so the callback receives an empty or partly filled list when something fails.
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

object Playtube {

    interface PlaytubeApi {

        @GET
        fun fetchPage( @Url url: String, @Header("Referer") ref: String? ): Call<ResponseBody>

    }

    @Synchronized
    fun getApi(): PlaytubeApi {

        if ( !::api.isInitialized ) {

            api = Retrofit.Builder()
                    .baseUrl( "https://playtube.ws" )
                    .addConverterFactory( ConverterFactories.gson() )
                    .client(
                            OkHttpClient.Builder()
                                    .addInterceptor( HeaderInterceptor( "https://playtube.ws" ) )
                                    .addInterceptor( CookieInterceptor( "https://playtube.ws" ) )
                                    .addInterceptor( HttpLoggingInterceptor().
                                            apply { level = HttpLoggingInterceptor.Level.NONE }
                                    )
                                    .build()
                    )
                    .build()
                    .create( PlaytubeApi::class.java )
        }

        return api
    }

    private lateinit var api: PlaytubeApi

    fun parseLinks( originalLink: LinkPlay, callback: LinkCallback ) {

        val onNext: (Any) -> Unit = {

            @Suppress( "UNCHECKED_CAST" )
            callback.onLinks( it as List<LinkPlay> )

        }

        // Only throwables that escape the catch in fetchLinks reach this handler, wrapped in an
        // Exception for logging.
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

            // A null body throws at !!, is logged by the catch, and leads to an empty list being
            // emitted.
            val body = getApi().fetchPage( link, originalLink.referer ).execute().body()!!

            // The match covers eval(function( up to the end of its line; when nothing matches,
            // script is empty and no links are built.
            val script = RegexUtils.findMatch(
                    body.string(),
                    "eval\\(function\\(.+"
            )

            if ( script.isNotEmpty() ) {

                val unpacked = Unpacker( script ).unpack()

                if ( unpacked.isNotEmpty() ) {

                    // Quote the unquoted "file" keys so the array parses as JSON
                    val source = RegexUtils.findGroup(
                            unpacked,
                            "sources:(\\[[^\\]]+\\])",
                            1
                    ).replace( "file:", "\"file\":" )

                    // A key already written as "file": is left alone by the replace above, because
                    // that text does not contain file:. A parse failure here goes to the catch
                    // with out empty.
                    val sources = JSONArray( source )

                    // Only the file field of each entry is read. An entry that is not an object,
                    // or has no file, throws and keeps only the entries added before it.
                    for ( i in 0 until sources.length() ) {

                        val item = sources.getJSONObject( i )

                        // Each entry keeps the caller's label, with the embed page as referer.
                        // Quality and range keep LinkPlay's defaults.
                        out.add(
                                LinkPlay(
                                        item.getString( "file" ),
                                        label,
                                        referer = link
                                )
                        )

                    }

                }

            }

        } catch ( e: Exception ) {

            Logger.error( e )

        }

        // Reached whether or not the try succeeded, so exactly one list is emitted before
        // completion.
        emitter.onNext( out )
        emitter.onComplete()

    }

}
