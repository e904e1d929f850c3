package xyz.valroto.animefree.api.provider

import java.util.concurrent.TimeUnit

import okhttp3.logging.HttpLoggingInterceptor

import unnamed.ar0
import unnamed.br0
import unnamed.ScriptUnpacker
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
import unnamed.HeaderInterceptor
import unnamed.vv0
import unnamed.xz1

import xyz.valroto.animefree.model.LinkPlay

class Mixdrop {
    companion object {
        private var api: MixdropApi? = null
        val instance = Mixdrop()

        fun fetchLinks(linkEmbed: String, label: String, emitter: br0<List<LinkPlay>>) {
            try {
                val res = instance.getApi().fetchPage(linkEmbed).execute().a()!!
                // The video URL sits inside a packed eval script
                val evalScript = RegexUtils.findMatch(res.i(), "eval\\(.+")
                if (evalScript.isNotEmpty()) {
                    val script = ScriptUnpacker(evalScript).unpack()
                    if (script.isNotEmpty()) {
                        var url = RegexUtils.findGroupOrDefault(script, "wurl=\\\"([^\\\"]+)", 1, "")
                        url = if (url.startsWith("//")) "https:$url" else url
                        if (url.isNotEmpty()) {
                            emitter.onNext(listOf(LinkPlay(url, label, referer = linkEmbed)))
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.log(e)
            }

            emitter.onComplete()
        }
    }

    @Synchronized
    fun getApi(): MixdropApi {
        if (api == null) {
            val client = og1.a()
            client.a(HeaderInterceptor("https://mixdrop.co"))
            client.a(CookieInterceptor("https://mixdrop.co"))
            client.a(HttpLoggingInterceptor().apply { c(HttpLoggingInterceptor.Level.NONE) })
            val retrofit = xz1.b()
                .c("https://mixdrop.co")
                .a(i02.d())
                .g(client.b())
                .e()
            api = retrofit.b(MixdropApi::class.java)
        }
        return api!!
    }

    fun parseLinks(linkEmbed: String, label: String, callback: LinkCallback) {
        ar0.d<List<LinkPlay>> { emitter ->
            fetchLinks(linkEmbed, label, emitter = emitter)
        }
            .e(1000, TimeUnit.MILLISECONDS)
            .J(vv0.d())
            .w(mr0.a())
            .F({
                callback.onLinks(it)
            }, {
                Logger.log(Exception(it))
            })
    }

    interface MixdropApi {
        @r02
        fun fetchPage(@k12 url: String): iz1<sg1>
    }
}
