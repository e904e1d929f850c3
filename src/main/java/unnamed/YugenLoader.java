/*
 * Scrapes one anime source for search results, details, episode entries and playable links.
 * searchAnime queries the search endpoint, parses the HTML inside the JSON data field and builds
 * Anime objects from it. loadEpisodes builds sub and dub watch URLs from the slug without making
 * any request. emitLinks loads the episode page, finds the embed iframe and fetches the embed's
 * JSON. It then passes the hls playlists and direct sources in that JSON to the emit helpers,
 * which push lists of LinkPlay to the RxJava emitter. Each method logs and swallows its failures,
 * so callers get fewer results or none instead of an exception.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.ObservableEmitter;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import xyz.valroto.animefree.api.AnimeSource;
import xyz.valroto.animefree.api.Loader;
import xyz.valroto.animefree.model.Anime;
import xyz.valroto.animefree.model.Episode;
import xyz.valroto.animefree.model.LinkPlay;

public final class YugenLoader extends Loader {
    @Override
    public List<Episode> loadEpisodes(Anime anime, String selectedEpsStr) {
        Intrinsics.checkNotNullParameter(anime, "anime");
        ArrayList<Episode> episodes = new ArrayList<>();
        if (anime.isMovie()) {
            YugenApiProvider provider = YugenApiProvider.INSTANCE;
            // Movies get episode 1 twice; the dub entry differs by the -dub slug suffix and the
            // true flag.
            Episode episode = new Episode(provider.getBaseUrl() + "/watch" + anime.getSlug() + "/1/", "", null, null, null, false, 0, null, 252, null);
            episodes.add(episode);
            Episode dubEpisode = new Episode(provider.getBaseUrl() + "/watch" + anime.getSlug() + "-dub/1/", "", null, null, null, true, 0, null, 220, null);
            episodes.add(dubEpisode);
        } else {
            YugenApiProvider provider = YugenApiProvider.INSTANCE;
            // The slug is appended right after /watch, so slug /x with episode 5 gives base +
            // /watch/x/5/, and the dub link is base + /watch/x-dub/5/.
            String link = provider.getBaseUrl() + "/watch" + anime.getSlug() + "/" + selectedEpsStr + "/";
            // For series, selectedEpsStr must be non-null; a null value throws here.
            Intrinsics.checkNotNull(selectedEpsStr);
            Episode episode = new Episode(link, selectedEpsStr, null, null, null, false, 0, null, 252, null);
            episodes.add(episode);
            Episode dubEpisode = new Episode(provider.getBaseUrl() + "/watch" + anime.getSlug() + "-dub/" + selectedEpsStr + "/", selectedEpsStr, null, null, null, true, 0, null, 220, null);
            episodes.add(dubEpisode);
        }
        return episodes;
    }

    @Override
    public List<Anime> searchAnime(String keyword, String malId) {
        Intrinsics.checkNotNullParameter(keyword, "keyword");
        Intrinsics.checkNotNullParameter(malId, "malId");
        ArrayList<Anime> animes = new ArrayList<>();
        try {
            YugenApiProvider.Api api = YugenApiProvider.INSTANCE.getApi();
            // Locale.ROOT keeps lowercasing the same whatever the device language.
            String lowerCase = keyword.toLowerCase(Locale.ROOT);
            // The reply is JSON whose data field holds an HTML fragment of result links.
            String json = ResponseBodies.bodyString(api.search(lowerCase, YugenApiProvider.INSTANCE.getBaseUrl()));
            Elements items = Jsoup.parse(new JSONObject(json).getString("data"))
                    .select("a.fast-search-item");
            Iterator<Element> it = items.iterator();
            while (it.hasNext()) {
                Element el = it.next();
                // href is site-relative, so the base URL is put in front of it.
                String link = YugenApiProvider.INSTANCE.getBaseUrl() + el.attr("href");
                String title = el.select("h3.fs-name")
                        .text();
                String othername = el.select("div.fs-native")
                        .text();
                String type = el.text();
                // An item whose text contains TV, matched case-sensitively, counts as a series;
                // any other item counts as a movie.
                boolean isMovie = !StringsKt.contains(type, "TV", false);
                // .+ is greedy, so a path /anime/42/title/ gives the group /42/title, everything
                // between /anime and the last slash.
                String id = RegexUtils.findGroup(link, "\\/anime(.+)\\/", 1, "");
                String watchLink = link + "watch/";
                Anime anime = new Anime(link, title, "", isMovie, "", null, 0, null, null, null, null, null, null, false, null, watchLink, id, null, null, null, null, null, getSource(), 0L, null, othername, false, 0, null, 499023840, null);
                animes.add(anime);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return animes;
    }

    public final void emitDirectSources(JSONObject object, boolean dub, ObservableEmitter<List<LinkPlay>> emitter) {
        try {
            // Each source is either a streaming.php page, expanded through emitServerLinks, or a
            // direct URL emitted as a one-item list.
            JSONArray sources = object.getJSONArray("sources");
            int length = sources.length();
            for (int i = 0; i < length; i++) {
                String src = sources.getJSONObject(i).getString("src");
                // Sources pointing to streaming.php list further servers.
                if (new Regex("streaming\\.php").containsMatchIn(src)) {
                    emitServerLinks(src, "", dub, emitter);
                } else {
                    // The label takes the form [source code][host], and each direct link is
                    // emitted separately instead of in a batch.
                    emitter.onNext(CollectionsKt.listOf(new LinkPlay(src, "[" + getSource().getAnimeSourceCode() + "][" + RegexUtils.getHost(src) + "]", 0, 0, null, null, true, null, null, null, null, dub, false, null, null, false, 63420, null)));
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public final void emitHlsLinks(String playlistUrl, String referer, boolean dub, ObservableEmitter<List<LinkPlay>> emitter) {
        ArrayList<LinkPlay> links = new ArrayList<>();
        // Playlists are fetched through AllanimeApiProvider's client, not YugenApiProvider's.
        try {
            // The regex pairs each EXT-X-STREAM-INF line with the URI on the next line and uses
            // the RESOLUTION height as quality, so RESOLUTION=1280x720 followed by 720p.m3u8 gives
            // quality 720.
            Matcher m = Pattern.compile("#EXT-X-STREAM-INF.+RESOLUTION=\\d+x(\\d+).*\\n(.+)")
                    .matcher(ResponseBodies.bodyString(AllanimeApiProvider.INSTANCE.getApi()
                            .fetchPage(playlistUrl, referer)));
            while (m.find()) {
                String height = m.group(1);
                int quality = Integer.parseInt(height);
                String file = m.group(2);
                // Relative variant paths are resolved against the playlist's url.
                if (!StringsKt.startsWith(file, "http", false)) {
                    // A playlist at .../hls/master.m3u8 with file 720.m3u8 resolves to
                    // .../hls/720.m3u8.
                    file = HttpUrl.get(playlistUrl).resolve(file).toString();
                }
                LinkPlay link = new LinkPlay(file, "[" + getSource().getAnimeSourceCode() + "][Hls]", quality, 0, null, null, false, null, null, null, null, dub, false, null, null, true, 30712, null);
                links.add(link);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        // This runs after the try, so each call sends the emitter exactly one list, which may be
        // empty or partial after an error.
        emitter.onNext(links);
    }

    public final void emitServerLinks(String url, String referer, boolean dub, ObservableEmitter<List<LinkPlay>> emitter) {
        try {
            // The data-video attribute of each li.linkserver element is a candidate link; this
            // page also goes through AllanimeApiProvider's client.
            Elements servers = Jsoup.parse(ResponseBodies.bodyString(AllanimeApiProvider.INSTANCE.getApi().fetchPage(url, referer)))
                    .select("li.linkserver");
            Iterator<Element> it = servers.iterator();
            while (it.hasNext()) {
                Element element = it.next();
                String dataVideo = element.attr("data-video");
                // jsoup returns an empty string for a missing attribute, so servers without
                // data-video are skipped.
                if (dataVideo.length() > 0) {
                    emitter.onNext(CollectionsKt.listOf(new LinkPlay(dataVideo, "[" + getSource().getAnimeSourceCode() + "][" + RegexUtils.getHost(dataVideo) + "]", 0, 0, null, null, true, null, null, null, null, dub, false, null, null, false, 63420, null)));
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
        Intrinsics.checkNotNullParameter(anime, "anime");
        try {
            // Only the year is taken from the details page: the first run of four digits in the
            // description.
            String description = Jsoup.parse(ResponseBodies.bodyString(YugenApiProvider.INSTANCE.getApi().fetchPage(anime.getUrl(), YugenApiProvider.INSTANCE.getBaseUrl())))
                    .select("span.description")
                    .text();

            // A description containing 2019 and 2020 yields 2019.
            anime.setYear(RegexUtils.findMatch(description, "\\d{4}", ""));
        } catch (Exception e) {
            Logger.logError(e);
        }
        // Returns the same Anime, updated in place if parsing succeeded.
        return anime;
    }

    @Override
    public void emitLinks(Episode episode, Anime anime, ObservableEmitter<List<LinkPlay>> emitter) {
        Intrinsics.checkNotNullParameter(episode, "episode");
        Intrinsics.checkNotNullParameter(anime, "anime");
        Intrinsics.checkNotNullParameter(emitter, "emitter");
        try {
            YugenApiProvider provider = YugenApiProvider.INSTANCE;
            // The anime's watch link is the referer for the episode page; if there is no
            // iframe#main-embed, selectFirst returns null, attr throws, and the catch logs it.
            String src = Jsoup.parse(ResponseBodies.bodyString(provider.getApi().fetchPage(episode.getLink(), anime.getWatchLink())))
                    .selectFirst("iframe#main-embed")
                    .attr("src");
            // A leading // is replaced by an https scheme, which turns a protocol-relative src
            // into an absolute URL.
            String embedUrl = new Regex("^\\/\\/").replace(src, "https://");
            // The embed id is the path segment after /e/, so a path /e/abc/ gives abc; when
            // nothing matches, the id is empty and nothing is fetched.
            String embedId = RegexUtils.findGroup(embedUrl, "\\/e\\/([^\\/]+)", 1, "");
            if (embedId.length() > 0) {
                // The JSON reply is expected to hold an hls array and a sources array;
                // getJSONArray throws if hls is missing, and that also skips the direct sources.
                JSONObject embed = new JSONObject(ResponseBodies.bodyString(provider.getApi().fetchEmbed(embedId, "0", embedUrl, "XMLHttpRequest")));
                JSONArray playlists = embed.getJSONArray("hls");
                int i = 0;
                int count = playlists.length();
                while (i < count) {
                    String playlist = playlists.getString(i);
                    // All HLS playlists are emitted before the direct sources, each playlist as
                    // its own list.
                    emitHlsLinks(playlist, embedUrl, episode.isDub(), emitter);
                    i += 1;
                }
                emitDirectSources(embed, episode.isDub(), emitter);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
