package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.Regex;
import kotlin.text.StringsKt__StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Element;

import xyz.valroto.animefree.api.AnimeSource;
import xyz.valroto.animefree.api.Loader;
import xyz.valroto.animefree.model.Anime;
import xyz.valroto.animefree.model.Episode;
import xyz.valroto.animefree.model.LinkPlay;

/**
 * Loader for YUGEN. Pages come through the Yugen API, while HLS playlists and server lists are
 * fetched through the Allanime API.
 */
public final class YugenLoader extends Loader {
    @Override
    public List<Episode> loadEpisodes(Anime anime, String selectedEpsStr) {
        Preconditions.checkParameterNotNull(anime, "anime");
        ArrayList<Episode> episodes = new ArrayList<>();
        if (anime.isMovie()) {
            YugenApiProvider provider = YugenApiProvider.INSTANCE;
            // Example: slug "/foo" gives base + "/watch/foo/1/" and base + "/watch/foo-dub/1/" for
            // the dub.
            Episode localEp1 = new Episode(provider.getBaseUrl() + "/watch" + anime.getSlug() + "/1/", "", null, null, null, false, 0, null, 252, null);
            episodes.add(localEp1);
            Episode localEpDub1 = new Episode(provider.getBaseUrl() + "/watch" + anime.getSlug() + "-dub/1/", "", null, null, null, true, 0, null, 220, null);
            episodes.add(localEpDub1);
        } else {
            YugenApiProvider provider = YugenApiProvider.INSTANCE;
            String link = provider.getBaseUrl() + "/watch" + anime.getSlug() + "/" + selectedEpsStr + "/";
            // The link is built before this check, but a null still throws before any episode is
            // added.
            Preconditions.checkNotNull(selectedEpsStr);
            Episode localEp = new Episode(link, selectedEpsStr, null, null, null, false, 0, null, 252, null);
            episodes.add(localEp);
            Episode localEpDub = new Episode(provider.getBaseUrl() + "/watch" + anime.getSlug() + "-dub/" + selectedEpsStr + "/", selectedEpsStr, null, null, null, true, 0, null, 220, null);
            episodes.add(localEpDub);
        }
        return episodes;
    }

    @Override
    public List<Anime> searchAnime(String keyword, String malId) {
        List<Anime> list;
        Preconditions.checkParameterNotNull(keyword, "keyword");
        Preconditions.checkParameterNotNull(malId, "malId");
        ArrayList<Anime> animes = new ArrayList<>();
        try {
            YugenApiProvider.Api api = YugenApiProvider.INSTANCE.getApi();
            // Locale.ROOT keeps the lowercasing the same on every device locale.
            String lowerCase = keyword.toLowerCase(Locale.ROOT);
            Preconditions.checkValueNotNull(lowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            String json = ResponseBodies.readBody(((YugenApiProvider.Api.Defaults) null).search(api, lowerCase, null, 2, null));
            // The reply is JSON whose "data" field holds an HTML fragment of result items.
            Iterable items = HtmlParser.parse(new JSONObject(json).getString("data"))
                    .select("a.fast-search-item");
            Preconditions.checkValueNotNull(items, "parse(html)\n            \u2026ect(\"a.fast-search-item\")");
            Iterator it = items.iterator();
            while (it.hasNext()) {
                Element el = (Element) it.next();
                String link = YugenApiProvider.INSTANCE.getBaseUrl() + el.attr("href");
                String title = el.select("h3.fs-name")
                        .text();
                String othername = el.select("div.fs-native")
                        .text();
                String type = el.text();
                Preconditions.checkValueNotNull(type, "it.text()");
                boolean sub = !StringsKt__StringsKt.G(type, "TV", false, 2, null);
                // Example: link ".../anime/123/foo/" gives id "/123/foo", the text between
                // "/anime" and the last slash.
                String id = RegexUtils.findGroup(link, "\\/anime(.+)\\/", 1, null, 4, null);
                // Example: ".../anime/123/foo/" becomes ".../anime/123/foo/watch/".
                String link2 = link + "watch/";
                AnimeSource source = getSource();
                Preconditions.checkValueNotNull(title, "title");
                Anime localAnime = new Anime(link, title, "", sub, "", null, 0, null, null, null, null, null, null, false, null, link2, id, null, null, null, null, null, source, 0L, null, othername, false, 0, null, 499023840, null);
                animes.add(localAnime);
            }
            list = animes;
        } catch (Exception e) {
            Logger.logError(e);
            list = animes;
        }
        return list;
    }

    public final void emitDirectSources(JSONObject object, boolean dub, ResultEmitter<List<LinkPlay>> emitter) {
        try {
            JSONArray sources = object.getJSONArray("sources");
            int length = sources.length();
            // Each source is emitted as its own single-item list, so the emitter may be called
            // many times.
            for (int i = 0; i < length; i++) {
                String src = sources.getJSONObject(i).getString("src");
                Preconditions.checkValueNotNull(src, "src");
                // Sources pointing to streaming.php list further servers.
                if (new Regex("streaming\\.php").containsMatchIn(src)) {
                    emitServerLinks(src, "", dub, emitter);
                } else {
                    emitter.onNext(ListUtils.listOf(new LinkPlay(src, "[" + getSource().getAnimeSourceCode() + "][" + RegexUtils.serverName(src) + "]", 0, 0, null, null, true, null, null, null, null, dub, false, null, null, false, 63420, null)));
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Emits one list with a link per playlist variant, whose quality is the height from
     * RESOLUTION. The list is emitted even when it is empty or the fetch fails.
     */
    public final void emitHlsLinks(String playlistUrl, String referer, boolean dub, ResultEmitter<List<LinkPlay>> emitter) {
        ArrayList<LinkPlay> links = new ArrayList<>();
        try {
            // Example: "#EXT-X-STREAM-INF:...RESOLUTION=1280x720,CODECS=..." followed by a line
            // "v.m3u8" gives quality 720 and file "v.m3u8".
            Matcher m = Pattern.compile("#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).+\\n(.+)")
                    .matcher(ResponseBodies.readBody(AllanimeApiProvider.INSTANCE.getApi()
                            .fetchPage(playlistUrl, referer)));
            while (m.find()) {
                String height = m.group(1);
                Preconditions.checkValueNotNull(height, "matcher.group(1)");
                int quality = Integer.parseInt(height);
                String file = m.group(2);
                Preconditions.checkValueNotNull(file, "file");
                // Relative variant paths are resolved against the playlist's directory.
                if (!StringUtils.startsWith(file, "http", false, 2, null) && !StringsKt__StringsKt.G(file, "/", false, 2, null)) {
                    file = RegexUtils.findMatch(playlistUrl, "http.+\\/", null, 2, null) + file;
                }
                Preconditions.checkValueNotNull(file, "file");
                LinkPlay localVid = new LinkPlay(file, "[" + getSource().getAnimeSourceCode() + "][Hls]", quality, 0, null, null, false, null, null, null, null, dub, false, null, null, true, 30712, null);
                links.add(localVid);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        emitter.onNext(links);
    }

    /**
     * Emits a single-item list for each li.linkserver whose data-video is not empty; a failed
     * fetch emits nothing.
     */
    public final void emitServerLinks(String url, String referer, boolean dub, ResultEmitter<List<LinkPlay>> emitter) {
        try {
            Iterable els = HtmlParser.parse(ResponseBodies.readBody(AllanimeApiProvider.INSTANCE.getApi().fetchPage(url, referer)))
                    .select("li.linkserver");
            Preconditions.checkValueNotNull(els, "parse(Allanime.instance.\u2026 .select(\"li.linkserver\")");
            Iterator it = els.iterator();
            while (it.hasNext()) {
                Element element = (Element) it.next();
                String dataVideo = element.attr("data-video");
                Preconditions.checkValueNotNull(dataVideo, "dataVideo");
                if (dataVideo.length() > 0) {
                    emitter.onNext(ListUtils.listOf(new LinkPlay(dataVideo, "[" + getSource().getAnimeSourceCode() + "][" + RegexUtils.serverName(dataVideo) + "]", 0, 0, null, null, true, null, null, null, null, dub, false, null, null, false, 63420, null)));
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public AnimeSource getSource() {
        return AnimeSource.YUGEN;
    }

    @Override
    public Anime fetchDetails(Anime anime) {
        Preconditions.checkParameterNotNull(anime, "anime");
        try {
            String description = HtmlParser.parse(ResponseBodies.readBody(((YugenApiProvider.Api.Defaults) null).fetchPage(YugenApiProvider.INSTANCE.getApi(), anime.getLink(), null, 2, null)))
                    .select("span.description")
                    .text();
            Preconditions.checkValueNotNull(description, "document.select(\"span.description\").text()");

            anime.setYear(RegexUtils.findMatch(description, "\\d{4}", null, 2, null));
        } catch (Exception e2) {
            Logger.logError(e2);
        }
        return anime;
    }

    @Override
    public void emitLinks(Episode episode, Anime anime, ResultEmitter<List<LinkPlay>> emitter) {
        Preconditions.checkParameterNotNull(episode, "episode");
        Preconditions.checkParameterNotNull(anime, "anime");
        Preconditions.checkParameterNotNull(emitter, "emitter");
        try {
            YugenApiProvider provider = YugenApiProvider.INSTANCE;
            String src = HtmlParser.parse(ResponseBodies.readBody(provider.getApi().fetchPage(episode.getLink(), anime.getWatchLink())))
                    .selectFirst("iframe#main-embed")
                    .attr("src");
            Preconditions.checkValueNotNull(src, "parse(Yugen.instance.pag\u2026             .attr(\"src\")");
            String embedUrl = new Regex("\\/\\/").replace(src, "https://");
            String embedId = RegexUtils.findGroup(embedUrl, "\\/e\\/([^\\/]+)", 1, null, 4, null);
            if (embedId.length() > 0) {
                JSONObject jSONObject = new JSONObject(ResponseBodies.readBody(((YugenApiProvider.Api.Defaults) null).fetchEmbed(provider.getApi(), embedId, "0", embedUrl, null, 8, null)));
                JSONArray playlists = jSONObject.getJSONArray("hls");
                int i2 = 0;
                int count = playlists.length();
                // All playlists are emitted before the direct sources, and each playlist makes its
                // own emitter call.
                while (i2 < count) {
                    String playlist = playlists.getString(i2);
                    Preconditions.checkValueNotNull(playlist, "playlist");
                    emitHlsLinks(playlist, embedUrl, episode.isDub(), emitter);
                    i2 += 1;
                }
                emitDirectSources(jSONObject, episode.isDub(), emitter);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
