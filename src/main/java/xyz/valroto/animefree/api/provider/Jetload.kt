package xyz.valroto.animefree.api.provider

import okhttp3.logging.HttpLoggingInterceptor

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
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
import retrofit2.http.Header
import unnamed.HeaderInterceptor
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit

import xyz.valroto.animefree.model.LinkPlay

class Jetload {
    companion object {
        private var api: JetloadApi? = null
        val instance = Jetload()

        fun fetchLinks(originalLink: LinkPlay, emitter: ObservableEmitter<List<LinkPlay>>) {
            val links = mutableListOf<LinkPlay>()
            try {
                val embedUrl = originalLink.link
                val label = originalLink.label
                val html = instance.getApi().fetchPage(embedUrl, originalLink.referer)
                    .execute()
                    .body()!!
                    .string()
                val url = RegexUtils.findGroup(html, "x_source[^']+'(http[^']+)", 1)
                if (url.isNotEmpty()) {
                    links.add(LinkPlay(url, label, referer = embedUrl))
                }
            } catch (e: Exception) {
                Logger.log(e)
            }
            emitter.onNext(links)
            emitter.onComplete()
        }

        fun parseLinks(originalLink: LinkPlay, callback: LinkCallback) = instance.parseLinks(originalLink, callback)
    }

    @Synchronized
    fun getApi(): JetloadApi {
        if (api == null) {
            val client = OkHttpClient.Builder().apply {
                addInterceptor(HeaderInterceptor("https://jetload.net"))
                addInterceptor(CookieInterceptor("https://jetload.net"))
                addInterceptor(HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.NONE
                })
            }.build()
            val retrofit: Retrofit = Retrofit.Builder().baseUrl("https://jetload.net")
                .addConverterFactory(ConverterFactories.gson())
                .client(client)
                .build()
            api = retrofit.create(JetloadApi::class.java)
        }
        return api!!
    }


    fun parseLinks(originalLink: LinkPlay, callback: LinkCallback) {
        Observable.create<List<LinkPlay>> { emitter ->
            fetchLinks(originalLink, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                callback.onLinks(it)
            }, {
                Logger.log(Exception(it))
            })
    }

    interface JetloadApi {
        @GET
        fun fetchPage(@Url url: String, @Header("Referer") referer: String): Call<ResponseBody>
    }
}
