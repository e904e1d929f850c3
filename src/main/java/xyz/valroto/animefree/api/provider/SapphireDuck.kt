/*
 * Resolves a stream page into HLS variant links. parseLinks runs fetchLinks on an IO thread and
 * delivers its list on the main thread. fetchLinks requests the page's config through
 * KickassAnimeApi and strips any Base64 layers with decodeBase64. For each stream hardsubbed in
 * en-US, it downloads the master playlist through the client from getApi and turns every variant
 * into a LinkPlay. The list is emitted after success or failure, so a failure partway through
 * yields the variants gathered before it.
 */
package xyz.valroto.animefree.api.provider

import android.util.Base64
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import java.util.regex.Pattern
import unnamed.CookieInterceptor
import unnamed.KickassAnimeApi
import unnamed.LinkCallback
import unnamed.Logger
import unnamed.HeaderInterceptor
import unnamed.ResponseBodies
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import unnamed.ConverterFactories
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import xyz.valroto.animefree.model.LinkPlay
import xyz.valroto.animefree.utils.AppConfig

object SapphireDuck {


    interface SapphireDuckApi {

        @GET
        fun fetchPlaylist( @Url url: String ): Call<ResponseBody>

    }

    // Peels nested Base64 layers until the text is no Base64 or no longer decodes
    fun decodeBase64( source: String ): String {

        // Empty input, or text with characters outside the Base64 alphabet (such as a JSON layer,
        // which the lenient decoder would turn into garbage), is returned unchanged, which also
        // ends the recursion.
        if ( source.isEmpty() || !source.matches( Regex( "[A-Za-z0-9+/=\\s]+" ) ) ) {

            return source

        }

        // Example: JSON Base64-encoded twice is decoded on two passes, and the third call sees the
        // braces and quotes and returns the JSON.
        return try {

            val decoded = Base64.decode( source, Base64.DEFAULT )

            decodeBase64( String( decoded, Charsets.UTF_8 ) )

        } catch ( e: IllegalArgumentException ) {

            // A layer the decoder rejects is returned as it is, ending the recursion at that
            // depth.
            source

        }

    }

    @Synchronized
    fun getApi(): SapphireDuckApi {

        if ( !::api.isInitialized ) {

            api = Retrofit.Builder()
                    .baseUrl( AppConfig.serverUrl( "https://kaast1.com" ) + "/" )
                    .addConverterFactory( ConverterFactories.gson() )
                    .client(
                            OkHttpClient.Builder()
                                    .addInterceptor( HeaderInterceptor( "https://kaast1.com" ) )
                                    .addInterceptor( CookieInterceptor( "https://kaast1.com" ) )
                                    .addInterceptor( HttpLoggingInterceptor().
                                            apply { level = HttpLoggingInterceptor.Level.NONE }
                                    )
                                    .build()
                    )
                    .build()
                    .create( SapphireDuckApi::class.java )
        }

        return api
    }

    private lateinit var api: SapphireDuckApi

    fun parseLinks( link: String, label: String, referer: String,
                    isAlternate: Boolean, callback: LinkCallback ) {

        val onNext: (Any) -> Unit = {

            @Suppress( "UNCHECKED_CAST" )
            callback.onLinks( it as List<LinkPlay> )

        }

        // fetchLinks catches Exception, so only throwables outside that catch are logged here.
        val onError: (Any) -> Unit = {

            Logger.error( Exception( it as Throwable ) )

        }

        Observable.create<List<LinkPlay>> {
            fetchLinks( link, label, isAlternate, it )
        }.
                subscribeOn( Schedulers.io() ).
                observeOn( AndroidSchedulers.mainThread() ).
                subscribe( onNext, onError )

    }

    fun fetchLinks( link: String, label: String, isAlternate: Boolean,
                    emitter: ObservableEmitter<List<LinkPlay>> ) {

        val out = ArrayList<LinkPlay>()

        try {

            // The config request goes to the same page link with action=config joined on by '&'.
            val config = "$link&action=config"

            val configCall = KickassAnimeApi.getService().getPage( config, link )

            // Any number of Base64 layers are removed before parsing, so both a plain JSON reply
            // and an encoded one are accepted.
            val decoded = decodeBase64( ResponseBodies.bodyString( configCall ) )

            val json = JSONObject( decoded )

            val array = json.getJSONArray( "streams" )

            for ( i in 0 until array.length() ) {

                val item = array.getJSONObject( i )

                val url = item.getString( "url" )
                val lang = item.getString( "hardsub_lang" )

                // Streams with any other hardsub language are skipped; if none is en-US, out stays
                // empty.
                if ( lang == "en-US" ) {

                    // Group 1 is the height after the x in RESOLUTION, e.g. 1280x720 gives 720,
                    // and group 2 is the whole next line, the variant URI. Since . stops at a line
                    // break, each match covers one tag line plus the line after it; tags without
                    // RESOLUTION never match.
                    val regex = Pattern.compile(
                            "#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).*\\n(.+)"
                    )

                    val matcher = regex.matcher(
                            ResponseBodies.bodyString( getApi().fetchPlaylist( url ) )
                    )

                    // Every variant of every en-US stream is appended, so two such streams with
                    // three variants each give six links.
                    while ( matcher.find() ) {

                        val quality = matcher.group( 1 ).toInt()
                        val playlist = matcher.group( 2 )

                        // Variant URIs are stored exactly as written in the playlist. isAlternate
                        // comes from the caller's flag, not from lang.
                        out.add(
                                LinkPlay(
                                    playlist,
                                    label,
                                    quality = quality,
                                    isAlternate = isAlternate
                                )
                        )

                    }

                }

            }

        } catch ( e: Exception ) {

            Logger.error( e )

        }

        // Reached after the catch too, so the callback always gets a list, possibly empty.
        emitter.onNext( out )
        emitter.onComplete()

    }

}
