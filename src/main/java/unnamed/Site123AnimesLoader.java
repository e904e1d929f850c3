/*
 * Scrapes the 123animes site for the app's Loader. searchAnime turns search-result HTML into Anime
 * entries, and fetchDetails fills in year, player id and episodes from a detail page. loadEpisodes
 * reads per-server episode anchors from a JSON-wrapped HTML fragment, and emitLinks resolves an
 * episode's embed target and hands it to loadLinks, which pushes LinkPlay lists into an RxJava
 * emitter. Every method logs and swallows its exceptions through Logger, so callers get partial or
 * empty results rather than errors.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import io.reactivex.ObservableEmitter;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import xyz.valroto.animefree.api.AnimeSource;
import xyz.valroto.animefree.api.Loader;
import xyz.valroto.animefree.model.Anime;
import xyz.valroto.animefree.model.Episode;
import xyz.valroto.animefree.model.LinkPlay;

public final class Site123AnimesLoader extends Loader {
    @Override
    public List<Episode> loadEpisodes(Anime anime, String episodeId) {
        Intrinsics.checkNotNullParameter(anime, "anime");
        final List<Episode> result = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(ResponseBodies.bodyString(
                    Site123Animes.INSTANCE.getInstance().getServers(anime.getPlayerId(), anime.getUrl())));
            // getString throws when the JSON has no "html" field. The catch then returns whatever
            // has been collected, here an empty list.
            String html = jsonObject.getString("html");
            Element document = Jsoup.parse(html);
            Elements servers = document.select("div.server");
            Iterator<Element> it = servers.iterator();
            while (it.hasNext()) {
                Element server = it.next();
                String serverId = server.attr("data-id");
                Elements anchors = server.select("a");
                Iterator<Element> anchorIterator = anchors.iterator();
                while (anchorIterator.hasNext()) {
                    Element episodeElement = anchorIterator.next();
                    // Joins the anchor's data-id with its server's data-id: anchor "abc" under
                    // server "35" gives "abc/35". The same episode on two servers therefore gets
                    // two distinct ids.
                    String id = episodeElement.attr("data-id") + "/" + serverId;
                    String href = episodeElement.attr("href");
                    String source = Site123Animes.INSTANCE.getBaseUrl() + href;
                    String text = episodeElement.text();
                    // The pattern skips leading zeros: in "Episode 012" the first match is "12".
                    String episodeNumber = RegexUtils.findMatch(text, "[1-9]\\d*", "");
                    Episode episode = new Episode(id, episodeNumber, source, null, null, false, 0, null, 248, null);
                    result.add(episode);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }

    @Override
    public List<Anime> searchAnime(String keyword, String malId) {
        Intrinsics.checkNotNullParameter(keyword, "keyword");
        Intrinsics.checkNotNullParameter(malId, "malId");
        final List<Anime> animes = new ArrayList<>();
        try {
            ResponseBody response = Site123Animes.INSTANCE.getInstance().search(
                    keyword, Site123Animes.INSTANCE.getBaseUrl()).execute().body();
            // Throws when the response has no body. The catch turns that into an empty result
            // list.
            Intrinsics.checkNotNull(response);
            Element document = Jsoup.parse(response.string());
            Elements items = document.select("div.item");
            Iterator<Element> it = items.iterator();
            while (it.hasNext()) {
                Element item = it.next();
                // selectFirst returns null when an item has no anchor. The resulting exception
                // ends the loop, and only the items added so far are returned.
                String href = item.selectFirst("a").attr("href");
                String link = Site123Animes.INSTANCE.getBaseUrl() + href;
                String rawName = item.selectFirst("a.name").text();
                // Removes "Tv" and "Uncensored" case-sensitively, then collapses doubled
                // whitespace and trims. "Naruto Tv Uncensored" becomes "Naruto  " and then
                // "Naruto". Pairs are replaced without overlap, so three spaces shrink to two, not
                // one.
                String name = StringsKt.replace(StringsKt.replace(rawName, "Tv", "", false), "Uncensored", "", false);
                String title = StringsKt.trim(new Regex("\\s\\s").replace(name, " ")).toString();
                // The movie flag is simply whether a span.movie is present. Poster and anime id
                // are left empty.
                boolean isMovie = item.selectFirst("span.movie") != null;
                String poster = "";
                String animeId = "";
                Anime anime = new Anime(link, title, animeId, isMovie, poster, null, 0, null, null, null, null, null, null, false, null, null, null, null, null, null, null, null, getSource(), 0L, null, null, false, 0, null, 532676576, null);
                animes.add(anime);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return animes;
    }

    public final void loadLinks(String embedLink, String referer, ObservableEmitter<List<LinkPlay>> emitter) {
        try {
            // Reads the URL of the final request on the raw OkHttp response, which is where
            // embedLink ended up after any redirects.
            String url = Site123Animes.INSTANCE.getInstance().getPage(
                    embedLink, Site123Animes.INSTANCE.getBaseUrl())
                    .execute().raw().request().url().url().toString();
            // When the resolved URL is one of the loader pages, each li.linkserver entry is
            // emitted as its own one-item list. Otherwise the resolved URL itself is emitted once.
            // The emitter is never completed or errored here.
            if (new Regex("loadserver\\.php|load\\.php|streaming\\.php").containsMatchIn(url)) {
                Element document = Jsoup.parse(ResponseBodies.bodyString(Site123Animes.INSTANCE.getInstance().getPage(url, referer)));
                Elements linkserver = document.select("li.linkserver");
                Iterator<Element> it = linkserver.iterator();
                while (it.hasNext()) {
                    Element item = it.next();
                    String dataVideo = item.attr("data-video");
                    String videoUrl = StringsKt.startsWith(dataVideo, "//", false) ? "https:" + dataVideo : dataVideo;
                    if (videoUrl.length() > 0) {
                        // The link label has the form "[source code][host]", built from this
                        // loader's source code and the host of the video URL.
                        List<LinkPlay> list = CollectionsKt.listOf(new LinkPlay(videoUrl, "[" + getSource().getAnimeSourceCode() + "][" + RegexUtils.getHost(videoUrl) + "]", 0, 0, null, null, true, null, null, null, null, false, false, null, null, false, 65468, null));
                        emitter.onNext(list);
                    }
                }
                // Returns so that the loader page's own URL is not emitted as a link too.
                return;
            }
            LinkPlay linkPlay = new LinkPlay(url, "[" + getSource().getAnimeSourceCode() + "][" + RegexUtils.getHost(url) + "]", 0, 0, null, null, true, null, null, null, null, false, false, null, null, false, 65468, null);
            List<LinkPlay> links = CollectionsKt.listOf(linkPlay);
            emitter.onNext(links);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public AnimeSource getSource() {
        return AnimeSource.SITE_123ANIMES;
    }

    @Override
    public boolean isSameTitle(Anime rawAnime, Anime anime) {
        Intrinsics.checkNotNullParameter(rawAnime, "rawAnime");
        Intrinsics.checkNotNullParameter(anime, "anime");
        String rawTitle = StringsKt.replace(rawAnime.getTitle(), " ", "", false);
        Locale locale = Locale.ROOT;
        String rawTitleClean = rawTitle.toLowerCase(locale);
        String animeTitleClean = StringsKt.replace(anime.getTitle(), " ", "", false).toLowerCase(locale);
        // The non-short-circuit | always runs the superclass check. Besides that, titles match
        // when they are equal after removing spaces and lowercasing, so "One Piece" matches
        // "onepiece". Locale.ROOT keeps the lowercasing the same on every device locale.
        return (super.isSameTitle(rawAnime, anime) | Intrinsics.areEqual(rawTitleClean, animeTitleClean));
    }

    @Override
    public Anime fetchDetails(Anime anime) {
        Intrinsics.checkNotNullParameter(anime, "anime");
        try {
            ResponseBody response = Site123Animes.INSTANCE.getInstance().getPage(
                    anime.getUrl(), Site123Animes.INSTANCE.getBaseUrl()).execute().body();
            Intrinsics.checkNotNull(response);
            Element document = Jsoup.parse(response.string());
            // year stays empty unless dl.meta holds an anchor whose href contains "/release/" and
            // whose text contains four consecutive digits.
            String year = "";
            Element meta = document.selectFirst("dl.meta");
            if (meta != null) {
                Element releaseElement = meta.selectFirst("a[href~=/release/]");
                if (releaseElement != null) {
                    String text = releaseElement.text();
                    if (text != null) {
                        String str = RegexUtils.findMatch(text, "\\d{4}", "");
                        if (str != null) {
                            year = str;
                        }
                    }
                }
            }
            anime.setYear(year);
            // Throws when the page has no div#player. The year is already set by then, but the
            // episode list stays unchanged.
            String playerId = document.selectFirst("div#player").attr("data-id");
            anime.setPlayerId(playerId);
            List<Episode> episodes = new ArrayList<>();
            Elements episodeElements = document.select("ul.episodes").select("a");
            Iterator<Element> it = episodeElements.iterator();
            while (it.hasNext()) {
                Element item = it.next();
                String link = item.attr("href");
                String dataId = item.attr("data-id");
                String dataMk = item.attr("data-mk");
                // Builds a query-style string from the anchor's attributes: data-id 5, data-base 2
                // and data-mk k give "ep=5&server=2&id=k".
                String embedLink = "ep=" + dataId + "&server=" + item.attr("data-base") + "&id=" + dataMk;
                String title = item.text();
                title = RegexUtils.findMatch(title, "[1-9]\\d*", "");
                Episode episode = new Episode(link, title, embedLink, null, null, false, 0, null, 248, null);
                episodes.add(episode);
            }
            anime.setEpisodes(episodes);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The anime passed in is always returned, mutated as far as parsing got, even after a
        // failure.
        return anime;
    }

    @Override
    public void emitLinks(Episode episode, Anime anime, ObservableEmitter<List<LinkPlay>> emitter) {
        Intrinsics.checkNotNullParameter(episode, "episode");
        Intrinsics.checkNotNullParameter(anime, "anime");
        Intrinsics.checkNotNullParameter(emitter, "emitter");
        try {
            // Calls getTarget with the episode link, params, the current time in milliseconds and
            // the extra params. The embed link is read from the "target" field of the JSON reply.
            String embedLink = new JSONObject(ResponseBodies.bodyString(Site123Animes.INSTANCE.getInstance()
                    .getTarget(episode.getLink(), episode.getParams(), System.currentTimeMillis(), episode.getExtraParams())))
                    .getString("target");
            String embedUrl = StringsKt.startsWith(embedLink, "//", false) ? "https:" + embedLink : embedLink;
            // The episode link is passed to loadLinks as the referer.
            loadLinks(embedUrl, episode.getLink(), emitter);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
