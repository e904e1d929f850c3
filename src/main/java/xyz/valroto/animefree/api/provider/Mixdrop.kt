package xyz.valroto.animefree.api.provider

import java.util.concurrent.TimeUnit

import okhttp3.logging.HttpLoggingInterceptor

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import unnamed.Unpacker
import unnamed.LinkCallback
import unnamed.Logger
import unnamed.CookieInterceptor
import unnamed.ConverterFactories
import retrofit2.Call
import retrofit2.http.Url
import unnamed.RegexUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.OkHttpClient
import retrofit2.http.GET
import okhttp3.ResponseBody
import unnamed.HeaderInterceptor
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit

import xyz.valroto.animefree.model.LinkPlay

class Mixdrop {
    companion object {
        private var api: MixdropApi? = null
        val instance = Mixdrop()

        fun fetchLinks(linkEmbed: String, label: String, emitter: ObservableEmitter<List<LinkPlay>>) {
            try {
                val res = instance.getApi().fetchPage(linkEmbed).execute().body()!!
                // The video URL sits inside a packed eval script
                val evalScript = RegexUtils.findMatch(res.string(), "eval\\(.+")
                if (evalScript.isNotEmpty()) {
                    val script = Unpacker(evalScript).unpack()
                    if (script.isNotEmpty()) {
                        var url = RegexUtils.findGroup(script, "wurl=\\\"([^\\\"]+)", 1, "")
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

        fun parseLinks(linkEmbed: String, label: String, callback: LinkCallback) = instance.parseLinks(linkEmbed, label, callback)
    }

    @Synchronized
    fun getApi(): MixdropApi {
        if (api == null) {
            val client = OkHttpClient.Builder()
            client.addInterceptor(HeaderInterceptor("https://mixdrop.co"))
            client.addInterceptor(CookieInterceptor("https://mixdrop.co"))
            client.addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
            val retrofit = Retrofit.Builder()
                .baseUrl("https://mixdrop.co")
                .addConverterFactory(ConverterFactories.gson())
                .client(client.build())
                .build()
            api = retrofit.create(MixdropApi::class.java)
        }
        return api!!
    }

    fun parseLinks(linkEmbed: String, label: String, callback: LinkCallback) {
        Observable.create<List<LinkPlay>> { emitter ->
            fetchLinks(linkEmbed, label, emitter = emitter)
        }
            .delay(1000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callback.onLinks(it)
            }, {
                Logger.log(Exception(it))
            })
    }

    interface MixdropApi {
        @GET
        fun fetchPage(@Url url: String): Call<ResponseBody>
    }
}
