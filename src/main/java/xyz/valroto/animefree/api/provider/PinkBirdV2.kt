package xyz.valroto.animefree.api.provider

import android.util.Base64

import java.util.regex.Pattern

import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONObject

import unnamed.CookieInterceptor
import unnamed.HeaderInterceptor
import unnamed.LinksCallback
import unnamed.Logger
import unnamed.RegexUtils
import unnamed.ResponseBodies
import unnamed.ar0
import unnamed.f12
import unnamed.i02
import unnamed.iz1
import unnamed.j31
import unnamed.k12
import unnamed.mr0
import unnamed.og1
import unnamed.r02
import unnamed.sg1
import unnamed.u02
import unnamed.vv0
import unnamed.xz1
import unnamed.y22

import xyz.valroto.animefree.model.LinkPlay

object PinkBirdV2 {
    interface PinkBirdV2Api {
        @r02("/pink-bird-v2/pref.php")
        fun fetchPref(
            @f12("link") link: String,
            @u02("Referer") referer: String
        ): iz1<JSONObject>

        @r02("/pink-bird-v2/pref.php?method=config")
        fun fetchConfig(): iz1<JSONObject>

        @r02
        fun fetchPage(
            @k12 url: String,
            @u02("Referer") referer: String = "https://kaast1.com"
        ): iz1<sg1>
    }

    private var api: PinkBirdV2Api? = null

    @Synchronized
    fun getApi(): PinkBirdV2Api {
        if (api == null) {
            val httpBuilder = og1.a()
            httpBuilder.a(HeaderInterceptor("https://kaast1.com"))
            httpBuilder.a(CookieInterceptor("https://kaast1.com"))
            val httpLogging = HttpLoggingInterceptor()
            httpLogging.level = HttpLoggingInterceptor.Level.NONE
            httpBuilder.a(httpLogging)

            api = xz1.b()
                .c("https://kaast1.com")
                .a(i02.d())
                .b(y22.f())
                .g(httpBuilder.b())
                .e()
                .b(PinkBirdV2Api::class.java)
        }
        return api!!
    }

    fun loadLinks(
        link: String,
        prefix: String,
        referer: String,
        subtitle: Boolean,
        callback: LinksCallback,
    ) {
        ar0.d<List<LinkPlay>> { emitter ->
            val links = ArrayList<LinkPlay>()
            try {
                // The config comes first because manifest_endpoint is needed to build every
                // playlist URL below.
                val configResponse = getApi().fetchConfig().execute().a()
                val manifestEndpoint = configResponse!!.getString("manifest_endpoint")
                val cua = String(
                    Base64.decode(configResponse.getString("cua"), Base64.DEFAULT),
                    j31.b
                )

                // Only the value of the link= parameter, up to the next &, is sent; the full link
                // goes as Referer.
                val encodedLink = RegexUtils.findGroup(link, "link=([^&]+)")
                val prefResponse = getApi().fetchPref(encodedLink, link).execute().a()
                val dataArray = prefResponse!!.getJSONArray("data")
                // One master playlist is fetched per data entry, one after another, and all
                // variants go into one list.
                for (i in 0 until dataArray.length()) {
                    val eid = String(
                        Base64.decode(dataArray.getJSONObject(i).getString("eid"), Base64.DEFAULT),
                        j31.b
                    )
                    val ep = "$manifestEndpoint/$eid/master.m3u8"
                    // Variant streams of the master playlist, resolved against its base URL
                    val matcher = Pattern.compile("#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).+\\n(.+)")
                        .matcher(ResponseBodies.bodyString(getApi().fetchPage(ep)))
                    while (matcher.find()) {
                        links.add(
                            LinkPlay(
                                url = RegexUtils.getBaseUrl(ep) + matcher.group(2),
                                prefix = prefix,
                                sub = subtitle,
                                referer = "https://kaast1.com",
                                quality = matcher.group(1)!!.toInt()
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                // A failure stops the loop but keeps variants already collected from earlier
                // entries.
                Logger.log(e)
            }
            // Emitted even when empty, so the callback runs even when nothing was found.
            emitter.onNext(links)
            emitter.onComplete()
        }.J(vv0.d())
            .w(mr0.a())
            .F({ items -> callback.onLinksLoaded(items) }, { error -> Logger.log(Exception(error)) })
    }
}
