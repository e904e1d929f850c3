/*
 * Scrapes one anime site through the Animension client. searchAnime and loadEpisodes turn JSON
 * arrays of rows into Anime and Episode records, and fetchDetails fills in year and movie status
 * from the detail page. emitLinks pushes playable links to an RxJava emitter, handing
 * streaming.php embeds to loadServerLinks, which scrapes that page's server list. Every network
 * method catches any exception, logs it through Logger and returns or emits whatever it gathered
 * before the failure.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import io.reactivex.ObservableEmitter;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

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

public final class AnimensionLoader extends Loader {
   /**
    * Fetches a streaming.php page with the given referer and emits one single-element LinkPlay
    * list per li.linkserver entry. Its own try means a failing page is logged here and the server
    * loop in emitLinks keeps going.
    */
   public final void loadServerLinks(String url, String referer, boolean isDub, ObservableEmitter<List<LinkPlay>> emitter) {
      try {
         Elements links = Jsoup.parse(ResponseBodies.bodyString(Animension.INSTANCE.getInstance().getPage(url, referer))).select("li.linkserver");

         for (Element server : links) {
            String dataVideo = server.attr("data-video");
            String videoUrl = (new Regex("^\\/\\/")).replace(dataVideo, "https://");
            // The check is case-sensitive, so an empty or relative data-video is skipped.
            if (StringsKt.startsWith(videoUrl, "http", false)) {
               // The label puts the source code and the video host in brackets, the same form
               // emitLinks uses for direct links.
               String label = "[" + this.getSource().getAnimeSourceCode() + "][" + RegexUtils.getHost(videoUrl) + "]";
               emitter.onNext(CollectionsKt.listOf(new LinkPlay(videoUrl, label, 0, 0, null, null, true, null, null, null, null, isDub, false, null, null, false, 63420, null)));
            }
         }
      } catch (Exception e) {
         Logger.logException(e);
      }

   }

   @Override
   public AnimeSource getSource() {
      return AnimeSource.ANIMENSION;
   }

   @Override
   public List<Anime> searchAnime(String keyword, String malId) {
      Intrinsics.checkNotNullParameter(keyword, "keyword");
      Intrinsics.checkNotNullParameter(malId, "malId");
      List<Anime> r = new ArrayList<>();

      try {
         // The search response is an array of arrays. Index 0 holds the display name, index 1 the
         // id, which is stored as the Anime's url and later sent to getEpisodes, and index 3 the
         // dub flag.
         JSONArray rows = new JSONArray(ResponseBodies.bodyString(Animension.INSTANCE.getInstance().search(keyword)));

         for(int i = 0; i < rows.length(); ++i) {
            JSONArray row = rows.getJSONArray(i);
            Logger.log("ANIMENION", row.toString());
            String name = row.getString(0);
            String noDubbed = StringsKt.replace(name, "Dubbed", "", false);
            // The greedy parenthesised run is removed after "Dubbed": "One Piece (TV) Dubbed"
            // becomes "One Piece (TV) ", then "One Piece  ", then is trimmed to "One Piece".
            name = (new Regex("\\(.+\\)")).replace(noDubbed, "");
            String title = StringsKt.trim(name).toString();
            String id = row.getString(1);
            // Only the exact string "1" marks a dub.
            boolean isDub = Intrinsics.areEqual(row.getString(3), "1");
            r.add(new Anime(id, title, "", false, "", null, 0, null, null, null, null, null, null, false, null, null, null, null, null, null, null, null, this.getSource(), 0L, null, null, isDub, 0, null, 465567712, null));
         }
      } catch (Exception e) {
         Logger.logException(e);
      }

      // An error partway through the array returns the rows read so far, so the list can be
      // partial.
      return r;
   }

   @Override
   public List<Episode> loadEpisodes(Anime anime, String episodeId) {
      Intrinsics.checkNotNullParameter(anime, "anime");
      List<Episode> r = new ArrayList<>();

      try {
         // Each row carries the episode URL at index 1 and its number, as a string, at index 2.
         // The dub flag is copied from the anime.
         JSONArray rows = new JSONArray(ResponseBodies.bodyString(Animension.INSTANCE.getInstance().getEpisodes(anime.getUrl())));

         for(int i = 0; i < rows.length(); ++i) {
            JSONArray row = rows.getJSONArray(i);
            String urlEp = row.getString(1);
            String numberEp = row.getString(2);
            r.add(new Episode(urlEp, numberEp, null, null, null, anime.isDub(), 0, null, 220, null));
         }
      } catch (Exception e) {
         Logger.logException(e);
      }

      return r;
   }

   @Override
   public void emitLinks(Episode episode, Anime anime, ObservableEmitter<List<LinkPlay>> emitter) {
      Intrinsics.checkNotNullParameter(episode, "episode");
      Intrinsics.checkNotNullParameter(anime, "anime");
      Intrinsics.checkNotNullParameter(emitter, "emitter");

      try {
         JSONArray sources = new JSONArray(ResponseBodies.bodyString(Animension.INSTANCE.getInstance().getSources(episode.getUrl())));
         // Element 3 of the sources array is itself a JSON string, encoding an object that maps
         // server names to links.
         JSONObject servers = new JSONObject(sources.getString(3));
         Iterator<String> it = servers.keys();

         while(it.hasNext()) {
            String key = it.next();
            String link = servers.getString(key);
            String url = (new Regex("^\\/\\/")).replace(link, "https://");
            // HLS playlists are dropped. streaming.php pages are expanded through loadServerLinks,
            // with the link also used as referer. Any other link is emitted as it stands.
            if (!StringsKt.contains(url, "m3u8", false)) {
               if (StringsKt.contains(url, "streaming.php", false)) {
                  this.loadServerLinks(url, url, episode.isDub(), emitter);
               } else {
                  String label = "[" + this.getSource().getAnimeSourceCode() + "][" + RegexUtils.getHost(url) + "]";
                  boolean isDub = episode.isDub();
                  emitter.onNext(CollectionsKt.listOf(new LinkPlay(url, label, 0, 0, null, null, true, null, null, null, null, isDub, false, null, null, false, 63420, null)));
               }
            }
         }
      } catch (Exception e) {
         Logger.logException(e);
      }

   }

   @Override
   public Anime fetchDetails(Anime anime) {
      Intrinsics.checkNotNullParameter(anime, "anime");

      try {
         // The page is requested with the site's base URL as referer, and only the text of
         // div.infox is inspected.
         String textDetails = Jsoup.parse(ResponseBodies.bodyString(Animension.INSTANCE.getInstance().getPage(anime.getUrl(), Animension.INSTANCE.getBaseUrl()))).select("div.infox").text();
         // The year is the first run of four digits anywhere in that text.
         String year = RegexUtils.findMatch(textDetails, "\\d{4}", "");
         anime.setYear(year);
         // A movie needs both "Finished" in the text and the number after "Episodes" to be exactly
         // 1. "Finished Episodes: 1" counts as a movie; "Episodes: 12" does not.
         anime.setMovie(StringsKt.contains(textDetails, "Finished", false) && Intrinsics.areEqual(RegexUtils.findGroup(textDetails, "Episodes[^\\d]+(\\d+)", 1, ""), "1"));
      } catch (Exception e) {
         Logger.logException(e);
      }

      return anime;
   }
}
