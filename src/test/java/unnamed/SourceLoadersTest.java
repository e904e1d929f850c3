/*
 * Runs the remaining source loaders end to end against the stub server: search, details, episodes
 * and the links of episode 2. It then asks each loader for the same episode of an anime whose data
 * comes from another source, which must be matched here by title, type and year. The links helper
 * is shared with SiteAndMetadataLoadersTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import xyz.valroto.animefree.api.AnimeSource;
import xyz.valroto.animefree.api.Loader;
import xyz.valroto.animefree.model.Anime;
import xyz.valroto.animefree.model.Episode;
import xyz.valroto.animefree.model.LinkPlay;

@RunWith(RobolectricTestRunner.class)
public class SourceLoadersTest {
    private static final AnimeSource[] SOURCES = {AnimeSource.ANIMENSION, AnimeSource.KICKASSANIME,
            AnimeSource.KISSANIMEFREE, AnimeSource.SITE_123ANIMES, AnimeSource.YUGEN, AnimeSource.NIGHTANIME,
            AnimeSource.ANIMEHAY, AnimeSource.ANIMEPAHE, AnimeSource.LOKLOK, AnimeSource.ALLANIME};

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * toList collects every list that loadLinks emits and blockingGet waits for the stream to
     * complete. The result flattens all lists in emission order, and a stream that never completes
     * blocks the test.
     */
    static List<LinkPlay> links(Loader loader, Anime anime, int index) {
        List<LinkPlay> links = new ArrayList<>();
        for (List<LinkPlay> list : loader.loadLinks(anime, index).toList().blockingGet()) links.addAll(list);
        return links;
    }

    // Every link of episode 2 is absolute, names it in its url or its referer (the kwik page) and carries the source's code
    private static void assertEpisode2Links(AnimeSource source, List<LinkPlay> links) {
        assertFalse(source.name(), links.isEmpty());
        for (LinkPlay link : links) {
            assertTrue(source + " " + link, link.getLink().startsWith("http") && (link.getLink() + link.getReferer()).contains("naruto2")
                    && link.getLabel().startsWith("[" + source.getAnimeSourceCode() + "]"));
        }
    }

    /**
     * Builds an episode whose url is a metadata page for the given number and whose id is that
     * number, with every other field empty, false or 0.
     */
    private static Episode episode(String number) {
        return new Episode("https://myanimelist.net/anime/20/ep/" + number, number, "", "", "", false, 0, "");
    }

    @Test
    public void sourceSearchesFetchesDetailsAndEpisodesAndEmitsTheEpisodesLinks() {
        for (AnimeSource source : SOURCES) {
            Loader loader = Loader.Companion.createLoader(source);
            List<Anime> found = loader.searchAnime("naruto", "");
            // Titles are compared in lower case: the first must be exactly "naruto", and every
            // result must at least contain it.
            assertEquals(source.name(), "naruto", found.get(0).getTitle().toLowerCase());
            for (Anime anime : found) assertTrue(source.name(), anime.getTitle().toLowerCase().contains("naruto"));
            List<Anime> unknown = loader.searchAnime("zzz", "");
            // Nightanime makes its one candidate from the keyword; the page behind it has no episodes
            assertTrue(source.name(), source == AnimeSource.NIGHTANIME
                    ? loader.fetchDetails(unknown.get(0)).getEpisodes().isEmpty() : unknown.isEmpty());

            Anime anime = loader.fetchDetails(found.get(0));
            assertEquals(source.name(), "2002 false", anime.getYear() + " " + anime.isMovie());
            // Yugen builds the requested episode (sub and dub) and needs its number
            boolean yugen = source == AnimeSource.YUGEN;
            List<Episode> episodes = loader.loadEpisodes(anime, yugen ? "2" : null);
            List<String> ids = new ArrayList<>();
            for (Episode episode : episodes) ids.add(episode.getId());
            assertEquals(source.name(), yugen ? Arrays.asList("2", "2") : Arrays.asList("1", "2"), ids);
            anime.setEpisodes(episodes);
            // The requested-episode source lists only episode 2 (twice), so index 0 reaches it,
            // while the others use index 1.
            assertEpisode2Links(source, links(loader, anime, yugen ? 0 : 1));
            // Kickassanime asks for the servers of "ep-2-n2" with the episode page as the referer
            if (source == AnimeSource.KICKASSANIME) assertTrue(StubServer.lastHeaders(
                    "/www2.kickassanime.ro/api/servers/ep-2-n2").get("Referer").endsWith("/naruto/ep-2-n2"));
            // and reads a master playlist's relative variants, RESOLUTION last, as whole urls and heights
            if (loader instanceof KickassAnimeLoader) {
                // start() is called again here only for the base url that the playlist address is
                // built on.
                String master = StubServer.start() + "/yugen.to/hls/naruto1/master.m3u8";
                // Observable.create hands extractHlsLinks an emitter, with an empty referer.
                // blockingFirst takes the first emitted list and get(0) takes its first link.
                LinkPlay hls = Observable.<List<LinkPlay>>create(e -> ((KickassAnimeLoader) loader).extractHlsLinks(master, "", e)).blockingFirst().get(0);
                // The variant url is the master url with its file name swapped, because the
                // relative path is resolved against the master's folder. Its quality is the
                // RESOLUTION height, 360.
                assertEquals(master.replace("master", "360") + " 360", hls.getLink() + " " + hls.getQuality());
            }

            // The same episode of an anime from another source, found here by title, type and year
            Anime other = new Anime("https://myanimelist.net/anime/20", "Naruto", "", false, "", null, 0, "TV", null,
                    null, null, "2002", null, false, null, null, null, Arrays.asList(episode("1"), episode("2")),
                    null, null, null, null, AnimeSource.MYANIMELIST, 0, null, null, false, 0, null, 0, null);
            // Index 1 is episode "2" of the list built above.
            assertEpisode2Links(source, links(loader, other, 1));
        }
    }
}
