/*
 * Scrapes a second anime site through the Kissanimefree client. searchAnime parses the HTML result
 * list into Anime records. loadEpisodes reads the episode anchors and keeps each one's
 * data-sources JSON on its Episode. emitLinks later parses that JSON and hands each server link to
 * loadServerLinks, which resolves the final embed URL and emits it, so emitLinks needs an Episode
 * that carries that JSON. Every network method catches exceptions, logs them and returns whatever
 * it gathered.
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

public final class KissanimeLoader extends Loader {
   @Override
   public AnimeSource getSource() {
      return AnimeSource.KISSANIMEFREE;
   }

   @Override
   public Anime fetchDetails(Anime anime) {
      Intrinsics.checkNotNullParameter(anime, "anime");

      try {
         // The whole page text is searched, and the year is the four digits that follow "aired"
         // and a run of non-digits.
         String textDetails = Jsoup.parse(ResponseBodies.bodyString(Kissanimefree.INSTANCE.getInstance().getDetails(anime.getSlug(), anime.getUrl()))).text();
         String year = RegexUtils.findGroup(textDetails, "aired[^\\d]+(\\d{4})", 1, "");
         anime.setYear(year);
      } catch (Exception e) {
         Logger.logException(e);
      }

      return anime;
   }

   @Override
   public boolean isSameTitle(Anime rawAnime, Anime anime) {
      Intrinsics.checkNotNullParameter(rawAnime, "rawAnime");
      Intrinsics.checkNotNullParameter(anime, "anime");
      // Only adds non-null checks; the comparison itself is Loader's.
      return super.isSameTitle(rawAnime, anime);
   }

   @Override
   public List<Anime> searchAnime(String keyword, String malId) {
      Intrinsics.checkNotNullParameter(keyword, "keyword");
      Intrinsics.checkNotNullParameter(malId, "malId");
      List<Anime> r = new ArrayList<>();

      try {
         Kissanimefree.Api api = Kissanimefree.INSTANCE.getInstance();
         // Lowercasing with Locale.ROOT keeps the query free of device-locale case rules. A null
         // body throws inside the try and yields an empty list.
         String query = keyword.toLowerCase(Locale.ROOT);
         ResponseBody body = api.search(query, Kissanimefree.INSTANCE.getBaseUrl()).execute().body();
         Intrinsics.checkNotNull(body);
         Elements items = Jsoup.parse(body.string()).select("ul.anime-list").select("li");

         for (Element item : items) {
            // A li with no anchor leaves seriesElm null. The exception ends the loop, and the
            // items gathered so far are returned.
            Element seriesElm = item.selectFirst("a");
            String seriesUrl = Kissanimefree.INSTANCE.getBaseUrl() + seriesElm.attr("href");
            String name = item.select("a.name").text();
            // "TV" and a greedy parenthesised run are removed: "Bleach TV (Sub)" becomes "Bleach
            // (Sub)", then "Bleach  ", then "Bleach".
            String text = StringsKt.replace(name, "TV", "", false);
            String seriesTitle = (new Regex("\\(.+\\)")).replace(text, "");
            seriesTitle = StringsKt.trim(seriesTitle).toString();
            String dataTip = seriesElm.attr("data-tip");
            text = item.text();
            // A case-sensitive "DUB" anywhere in the item's text, not only in the title, marks it
            // as dubbed.
            boolean isDub = StringsKt.contains(text, "DUB", false);
            r.add(new Anime(seriesUrl, seriesTitle, "", false, "", null, 0, null, null, null, null, null, null, false, null, null, dataTip, null, null, null, null, null, this.getSource(), 0L, null, null, isDub, 0, null, 465502176, null));
         }
      } catch (Exception e) {
         Logger.logException(e);
      }

      return r;
   }

   @Override
   public List<Episode> loadEpisodes(Anime anime, String episodeId) {
      Intrinsics.checkNotNullParameter(anime, "anime");
      List<Episode> r = new ArrayList<>();

      try {
         // The series id is the path segment after watch-anime/, so ".../watch-anime/abc/ep-1"
         // gives "abc".
         String seriesId = RegexUtils.findGroup(anime.getUrl(), "watch-anime\\/([^\\/]+)", 1, "");
         Elements links = Jsoup.parse(ResponseBodies.bodyString(Kissanimefree.INSTANCE.getInstance().getEpisodes(seriesId, anime.getUrl()))).select("ul.episodes").select("a");

         for (Element link : links) {
            String sources = link.attr("data-sources");
            // The number is the first run that starts with a nonzero digit in data-base, so
            // "ep-012" gives "12". data-sources is kept raw for emitLinks to parse.
            String epNumber = RegexUtils.findMatch(link.attr("data-base"), "[1-9]\\d*", "");
            String epURL = Kissanimefree.INSTANCE.getBaseUrl() + link.attr("href");
            r.add(new Episode(epURL, epNumber, null, null, sources, anime.isDub(), 0, null, 204, null));
         }
      } catch (Exception e) {
         Logger.logException(e);
      }

      return r;
   }

   /**
    * url is used only by openServer. episodeUrl is the page scraped for the iframe and is passed
    * to every request.
    */
   public final void loadServerLinks(String url, String episodeUrl, boolean isDub, ObservableEmitter<List<LinkPlay>> emitter) {
      try {
         Kissanimefree kissanimefree = Kissanimefree.INSTANCE;
         // openServer is sent first and its response is ignored. Then the page's iframe src is
         // fetched, and the embed request's final URL after redirects is logged and emitted.
         kissanimefree.getInstance().openServer(url, episodeUrl).execute();
         // The greedy .+ makes the match take the last src="http... on the iframe's line.
         String iframeUrl = RegexUtils.findGroup(ResponseBodies.bodyString(kissanimefree.getInstance().getPage(episodeUrl)), "<iframe.+src=\"(http[^\"]+)", 1, "");
         String file = kissanimefree.getInstance().getEmbed(iframeUrl, episodeUrl).execute().raw().request().url().url().toString();
         Logger.log("KISSANIMEFREE", file);
         emitter.onNext(CollectionsKt.listOf(new LinkPlay(file, "[" + this.getSource().getAnimeSourceCode() + "][" + RegexUtils.getHost(file) + "]", 0, 0, null, null, true, null, null, null, null, isDub, false, null, null, false, 63420, null)));
      } catch (Exception e) {
         Logger.logException(e);
      }

   }

   @Override
   public void emitLinks(Episode episode, Anime anime, ObservableEmitter<List<LinkPlay>> emitter) {
      Intrinsics.checkNotNullParameter(episode, "episode");
      Intrinsics.checkNotNullParameter(anime, "anime");
      Intrinsics.checkNotNullParameter(emitter, "emitter");

      try {
         // sources is a JSON object. Each value is passed on with the episode URL as episodeUrl.
         JSONObject servers = new JSONObject(episode.getSources());
         Iterator<String> it = servers.keys();

         while(it.hasNext()) {
            String server = servers.getString(it.next());
            // loadServerLinks catches its own errors, so one failing server does not stop the
            // remaining keys.
            this.loadServerLinks(server, episode.getUrl(), episode.isDub(), emitter);
         }
      } catch (Exception e) {
         Logger.logException(e);
      }

   }
}
