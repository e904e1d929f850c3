package xyz.valroto.animefree.api.provider

import android.annotation.SuppressLint

import java.util.regex.Pattern

import okhttp3.logging.HttpLoggingInterceptor

import unnamed.CookieInterceptor
import unnamed.HeaderInterceptor
import unnamed.LinksCallback
import unnamed.Logger
import unnamed.ar0
import unnamed.i02
import unnamed.iz1
import unnamed.k12
import unnamed.mr0
import unnamed.og1
import unnamed.r02
import unnamed.sg1
import unnamed.vv0
import unnamed.w02
import unnamed.xz1

import xyz.valroto.animefree.model.LinkPlay

object Openstream {
    interface OpenstreamApi {
        @r02
        @w02("Connection: keep-alive")
        fun fetchEmbed(
            @k12 url: String
        ): iz1<sg1>
    }

    private var api: OpenstreamApi? = null

    @Synchronized
    fun getApi(): OpenstreamApi {
        if (api == null) {
            val httpBuilder = og1.a()
            httpBuilder.a(HeaderInterceptor("https://openstream.io", false))
            httpBuilder.a(CookieInterceptor("https://openstream.io"))
            val httpLogging = HttpLoggingInterceptor()
            httpLogging.level = HttpLoggingInterceptor.Level.NONE
            httpBuilder.a(httpLogging)

            api = xz1.b()
                .c("https://openstream.io")
                .a(i02.d())
                .g(httpBuilder.b())
                .e()
                .b(OpenstreamApi::class.java)
        }
        return api!!
    }

    @SuppressLint("CheckResult")
    fun loadLinks(
        embedLink: String,
        prefix: String,
        callback: LinksCallback,
    ) {
        // parseStreams catches its own errors, so a failed fetch emits an empty list and the
        // callback still runs with it.
        ar0.d<List<LinkPlay>> { emitter ->
            emitter.onNext(parseStreams(embedLink, prefix))
            emitter.onComplete()
        }.J(vv0.d())
            .w(mr0.a())
            .F({ items -> callback.onLinksLoaded(items) }, {})
    }

    fun parseStreams(embedLink: String, prefix: String): List<LinkPlay> {
        val links = ArrayList<LinkPlay>()
        try {
            // Blocking call; a null result fails the !! below and leaves links empty.
            val response = getApi().fetchEmbed(embedLink).execute().a()
            val playlist = response!!.i()
            // Each variant stream: height from RESOLUTION, URL on the following line
            val pattern = Pattern.compile("#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).+\\n(.+)")
            val matcher = pattern.matcher(playlist)
            // For "...RESOLUTION=1280x720,CODECS=..." followed by a URL line, quality is 720 and
            // the URL is taken unchanged from the next line.
            while (matcher.find()) {
                links.add(
                    LinkPlay(
                        url = matcher.group(2)!!, prefix = prefix,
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
