/*
 * Turns a video host's embed page into playable LinkPlay items. A provider calls parseLinks, or
 * load with its own fetch lambda. That lambda downloads through page or post, which share
 * per-origin Retrofit Api instances cached in apis, and pulls URL-to-quality pairs out with one of
 * the sources overloads. toLinks then resolves those URLs against the embed URL, expands HLS
 * master playlists via variants and attaches any SRT subtitle. Network and parsing run on the io
 * scheduler, and the LinkCallback gets the result on the main thread, as an empty list when fetch
 * throws.
 */
package xyz.valroto.animefree.api.provider

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url
import unnamed.LinkCallback
import unnamed.Logger
import unnamed.ResponseBodies
import unnamed.Unpacker
import unnamed.findFirst
import unnamed.findGroup
import unnamed.originOf
import unnamed.siteApi
import xyz.valroto.animefree.model.LinkPlay

/**
 * Fetch and parse code shared by the video hosts whose embed pages hold a player sources array
 * (plain or in a packed script) or an HLS master playlist.
 */
object EmbedPages {

    interface Api {

        @GET
        fun fetchPage(@Url url: String, @HeaderMap headers: Map<String, String>): Call<ResponseBody>

        @POST
        fun postPage(@Url url: String, @HeaderMap headers: Map<String, String>, @Body body: RequestBody): Call<ResponseBody>

    }

    /**
     * Api instances keyed by url.originOf(); they are only touched inside the synchronized getApi,
     * because HashMap is not thread-safe and load runs fetches on io threads.
     */
    private val apis = HashMap<String, Api>()

    @Synchronized
    fun getApi(url: String): Api = apis.getOrPut(url.originOf()) { siteApi(url.originOf(), Api::class.java) }

    /**
     * Adds a Referer header only when referer is non-empty, so callers pass "" to send none; the +
     * on a Map replaces any Referer already in extra.
     */
    private fun headers(referer: String, extra: Map<String, String>) =
        if (referer.isEmpty()) extra else extra + ("Referer" to referer)

    /**
     * Sends the built headers through fetchPage and returns the body text via
     * ResponseBodies.bodyString; callers run it inside the io fetch of load.
     */
    fun page(url: String, referer: String = "", extra: Map<String, String> = emptyMap()): String =
        ResponseBodies.bodyString(getApi(url).fetchPage(url, headers(referer, extra)))

    /**
     * POSTs json as application/json with the same Referer rule and returns the body text.
     */
    fun post(url: String, json: String, referer: String): String = ResponseBodies.bodyString(
        getApi(url).postPage(url, headers(referer, emptyMap()), json.toRequestBody("application/json".toMediaType()))
    )

    /** Runs [fetch] on the io scheduler and hands its links (empty on failure) to [callback] on the main thread. */
    fun load(callback: LinkCallback, fetch: () -> List<LinkPlay>) {
        // create runs fetch only on subscription, and subscribeOn moves that work onto an io
        // thread.
        Observable.create<List<LinkPlay>> { emitter ->
            val links = try {
                fetch()
            } catch (e: Exception) {
                Logger.error(e)
                emptyList()
            }
            emitter.onNext(links)
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.onLinks(it) }, { Logger.error(Exception(it)) })
    }

    /** The usual case: the embed page holds the sources itself. */
    fun parseLinks(link: String, label: String, referer: String, isAlternate: Boolean, callback: LinkCallback) {
        // Fetches link with referer, scans the HTML with sources(String) and resolves relative
        // URLs against link itself.
        load(callback) { toLinks(sources(page(link, referer)), link, label, isAlternate) }
    }

    /**
     * Takes the first run of 3 or 4 digits as the quality, or 0 when there is none: "720p" gives
     * 720, and "HD" gives 0.
     */
    fun quality(text: String): Int = text.findGroup("(\\d{3,4})").toIntOrNull() ?: 0

    /** Video URLs of a page (and of its packed script) with the quality their label or URL names, and its SRT subtitles. */
    fun sources(page: String): Map<String, Int> {
        // Grabs a packed script from its eval( to the end of that line; its unpacked text is
        // appended so the same patterns scan both.
        val packed = page.findFirst("eval\\(function\\(p,a,c,k,e,.+")
        val text = if (packed.isEmpty()) page else page + "\n" + Unpacker(packed).unpack()
        // LinkedHashMap keeps first-seen order, and getOrPut keeps the first quality found for a
        // URL that several patterns match.
        val found = LinkedHashMap<String, Int>()
        // Pass 1 takes each brace-delimited object with a file or src string, e.g.
        // {file:"a.mp4",label:"720p"} gives a.mp4 with 720; the quality is read from a label or
        // res key inside the same braces.
        Regex("""\{[^{}]*?\b(?:file|src)["']?\s*:\s*["']([^"']+)["'][^{}]*\}""").findAll(text).forEach {
            found.getOrPut(it.groupValues[1]) { quality(it.value.findGroup("""(?:label|res)["']?\s*:\s*["']?(\d{3,4})""")) }
        }
        // Pass 2 takes a sources array of bare strings, e.g. sources: ["a.m3u8"] gives a.m3u8 with
        // quality 0. The capture must start at a quote, so an array of objects is left to pass 1.
        Regex("""["']([^"']+)["']""").findAll(text.findGroup("""sources\s*:\s*\[\s*(["'][^\]]*)\]""")).forEach {
            found.getOrPut(it.groupValues[1]) { 0 }
        }
        // Pass 3 takes the src of HTML <source> tags, with quality 0.
        Regex("""<source[^>]+src=["']([^"']+)""").findAll(text).forEach { found.getOrPut(it.groupValues[1]) { 0 } }
        // Drops URLs containing .vtt or image extensions anywhere; SRT URLs stay so toLinks can
        // use one as the subtitle.
        return found.filterKeys { !Regex("\\.(vtt|jpe?g|png)").containsMatchIn(it) }
    }

    /** The "file"/"label" entries of a JSON sources array. */
    fun sources(array: JSONArray?): Map<String, Int> = sources((0 until (array?.length() ?: 0)).map { array!!.getJSONObject(it) })

    /**
     * Each object must hold a "file" string, or getString throws and the fetch yields no links. A
     * missing label gives quality 0, and when a file repeats, the last entry's quality wins.
     */
    fun sources(items: List<JSONObject>): Map<String, Int> = items.associate { it.getString("file") to quality(it.optString("label")) }

    /** LinkPlay items for the found URLs, an SRT among them being their subtitle; an HLS master playlist gives one item per variant. */
    fun toLinks(found: Map<String, Int>, embed: String, label: String, isAlternate: Boolean = false): List<LinkPlay> {
        // The first SRT key, resolved against embed, becomes the subtitleUrl of every returned
        // item, and is empty when there is none. embed must be an absolute http(s) URL, or
        // toHttpUrl throws and load yields no links.
        val subtitle = found.keys.find { it.contains(".srt") }?.let { embed.toHttpUrl().resolve(it)?.toString() }.orEmpty()
        return found.filterKeys { !it.contains(".srt") }.flatMap { (file, q) ->
            val url = embed.toHttpUrl().resolve(file)?.toString() ?: file
            // When the page gave no quality, digits followed by p in the URL are used, e.g.
            // "video_480p.mp4" gives 480.
            val quality = if (q > 0) q else quality(url.findGroup("(\\d{3,4})p"))
            // A master playlist becomes one item per variant. If it has no variants or cannot be
            // fetched, the playlist URL itself is kept as a single HLS item.
            if (url.contains(".m3u8")) {
                variants(url, embed, label, isAlternate).ifEmpty { listOf(linkPlay(url, label, quality, embed, isAlternate, true)) }
            } else {
                listOf(linkPlay(url, label, quality, embed, isAlternate, false))
            }
        }.map { it.copy(subtitleUrl = subtitle) }
    }

    /**
     * Fetches the playlist with the embed as Referer. A failure is logged and gives an empty list,
     * so toLinks falls back to the master URL.
     */
    private fun variants(master: String, embed: String, label: String, isAlternate: Boolean): List<LinkPlay> {
        val lines = try {
            page(master, embed).lines()
        } catch (e: Exception) {
            Logger.error(e)
            emptyList()
        }
        // Each #EXT-X-STREAM-INF line is followed by its variant URI; the bound check skips a tag
        // that sits on the last line.
        return lines.indices.filter { lines[it].startsWith("#EXT-X-STREAM-INF") && it + 1 < lines.size }.map {
            val url = master.toHttpUrl().resolve(lines[it + 1].trim()).toString()
            // The quality is the height in RESOLUTION, e.g. RESOLUTION=1280x720 gives 720.
            linkPlay(url, label, quality(lines[it].findGroup("RESOLUTION=\\d+x(\\d+)")), embed, isAlternate, true)
        }
    }

    /**
     * The quality is appended to the label when known, e.g. label "HD" with 720 gives "HD 720p".
     * The embed page serves as the item's Referer, and its originOf gives the Origin.
     */
    fun linkPlay(url: String, label: String, quality: Int, embed: String, isAlternate: Boolean = false, isM3U8: Boolean = false) =
        LinkPlay(
            url,
            if (quality > 0) "$label ${quality}p" else label,
            quality = quality,
            referer = embed,
            origin = embed.originOf(),
            isAlternate = isAlternate,
            isM3U8 = isM3U8
        )

}
