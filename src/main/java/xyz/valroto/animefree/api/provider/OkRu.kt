package xyz.valroto.animefree.api.provider

import okhttp3.logging.HttpLoggingInterceptor

import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONObject

import unnamed.CookieInterceptor
import unnamed.HeaderInterceptor
import unnamed.LinksCallback
import unnamed.Logger
import unnamed.UserAgents
import unnamed.ar0
import unnamed.cu1
import unnamed.ew0
import unnamed.i02
import unnamed.iz1
import unnamed.k12
import unnamed.mr0
import unnamed.og1
import unnamed.r02
import unnamed.sg1
import unnamed.vv0
import unnamed.xz1

import xyz.valroto.animefree.model.LinkPlay

object OkRu {
    interface OkRuApi {
        @r02
        fun fetchEmbed(
            @k12 url: String
        ): iz1<sg1>
    }

    private var api: OkRuApi? = null
    private val userAgent by ew0.b {
        UserAgents.getUserAgent(false)
    }

    @Synchronized
    fun getApi(): OkRuApi {
        if (api == null) {
            val httpBuilder = og1.a()
            httpBuilder.a(HeaderInterceptor("https://ok.ru", getUserAgent()))
            httpBuilder.a(CookieInterceptor("https://ok.ru"))
            val httpLogging = HttpLoggingInterceptor()
            httpLogging.level = HttpLoggingInterceptor.Level.NONE
            httpBuilder.a(httpLogging)

            api = xz1.b()
                .c("https://ok.ru")
                .a(i02.d())
                .g(httpBuilder.b())
                .e()
                .b(OkRuApi::class.java)
        }
        return api!!
    }

    fun getUserAgent() = userAgent

    fun loadLinks(
        embedLink: String,
        prefix: String,
        subbed: Boolean,
        callback: LinksCallback,
    ) {
        ar0.d<List<LinkPlay>> { emitter ->
            try {
                // The call blocks the emitter's thread; a null result fails the !! below and is
                // only logged.
                val response = getApi().fetchEmbed(embedLink).execute().a()
                val responseText = response!!.i()
                // The data-options attribute holds HTML-escaped JSON, so it is unescaped before
                // parsing.
                val options = StringEscapeUtils.unescapeHtml4(
                    cu1.a(responseText)
                        .Y0("div[data-module=OKVideo]")
                        .h("data-options")
                )
                // metadata is a JSON string nested inside flashvars and needs a second parse.
                val metadata = JSONObject(options)
                    .getJSONObject("flashvars").getString("metadata")
                val videos = JSONObject(metadata)
                    .getJSONArray("videos")
                val links = ArrayList<LinkPlay>()

                for (i in 0 until videos.length()) {
                    val video = videos.getJSONObject(i)
                    val videoType = video.getString("name")
                    val videoLink = video.getString("url")
                    // Any quality name not listed falls back to 720.
                    links.add(
                        LinkPlay(
                            // OK.ru quality names mapped to video heights
                            url = videoLink, prefix = prefix, quality = when (videoType) {
                                "full" -> 1080
                                "sd" -> 480
                                "hd" -> 720
                                "low" -> 320
                                "mobile", "lowest" -> 240
                                else -> 720
                            }, referer = embedLink, origin = "https://ok.ru", sub = subbed,
                            userAgent = getUserAgent()
                        )
                    )
                }
                emitter.onNext(links)
            } catch (e: Exception) {
                Logger.log(e)
            }
            // Runs even after a failure, so the stream can complete without emitting and the
            // callback is then never invoked.
            emitter.onComplete()
        }.J(vv0.d())
            .w(mr0.a())
            .F({ items -> callback.onLinksLoaded(items) }, { error -> Logger.log(Exception(error)) })
    }
}
