package xyz.valroto.animefree.api.provider

import okhttp3.logging.HttpLoggingInterceptor

import unnamed.ar0
import unnamed.br0
import unnamed.LinkCallback
import unnamed.Logger
import unnamed.CookieInterceptor
import unnamed.i02
import unnamed.iz1
import unnamed.k12
import unnamed.RegexUtils
import unnamed.mr0
import unnamed.og1
import unnamed.r02
import unnamed.sg1
import unnamed.u02
import unnamed.HeaderInterceptor
import unnamed.vv0
import unnamed.xz1

import xyz.valroto.animefree.model.LinkPlay

class Jetload {
    companion object {
        private var api: JetloadApi? = null
        val instance = Jetload()

        fun fetchLinks(originalLink: LinkPlay, emitter: br0<List<LinkPlay>>) {
            val links = mutableListOf<LinkPlay>()
            try {
                val embedUrl = originalLink.link
                val label = originalLink.label
                val html = instance.getApi().fetchPage(embedUrl, originalLink.referer)
                    .execute()
                    .a()!!
                    .i()
                var linkPlay = RegexUtils.findGroup(html, "x_source[^']+'(http[^']+)", 1)
                if (linkPlay.isNotEmpty()) {
                    links.add(LinkPlay(linkPlay, label, referer = embedUrl))
                }
            } catch (e: Exception) {
                Logger.log(e)
            }
            emitter.onNext(links)
            emitter.onComplete()
        }
    }

    @Synchronized
    fun getApi(): JetloadApi {
        if (api == null) {
            val client = og1.a().apply {
                a(HeaderInterceptor("https://jetload.net"))
                a(CookieInterceptor("https://jetload.net"))
                a(HttpLoggingInterceptor().apply {
                    c(HttpLoggingInterceptor.Level.NONE)
                })
            }.b()
            val retrofit: xz1 = xz1.b().c("https://jetload.net")
                .a(i02.d())
                .g(client)
                .e()
            api = retrofit.b(JetloadApi::class.java)
        }
        return api!!
    }


    fun parseLinks(originalLink: LinkPlay, callback: LinkCallback) {
        ar0.d<List<LinkPlay>> { emitter ->
            fetchLinks(originalLink, emitter)
        }
            .J(vv0.d())
            .w(mr0.a())
            .F({
                callback.onLinks(it)
            }, {
                Logger.log(Exception(it))
            })
    }

    interface JetloadApi {
        @r02
        fun fetchPage(@k12 url: String, @u02("Referer") referer: String): iz1<sg1>
    }
}
