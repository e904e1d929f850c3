/*
 * Runs the site loaders and the two metadata loaders end to end against the stub server, which is
 * started once before the class. Each site goes through search, details and episodes, then the
 * links of the second episode, gathered through SourceLoadersTest.links. The metadata loaders also
 * split related anime into seasons and suggestions, number their episodes from the total count,
 * and get their links from a separate site loader. The last test parses the ranking page and
 * checks that a genre search gives the same list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import xyz.valroto.animefree.api.AnimeSource;
import xyz.valroto.animefree.api.Loader;
import xyz.valroto.animefree.api.myanimelist.MyanimelistLoader;
import xyz.valroto.animefree.model.Anime;
import xyz.valroto.animefree.model.Episode;
import xyz.valroto.animefree.model.LinkPlay;

@RunWith(RobolectricTestRunner.class)
public class SiteAndMetadataLoadersTest {
    /**
     * Every site here is expected to answer from the same fixtures: the two titles in a fixed
     * order, the same year, and episode ids "1" and "2".
     */
    private static final AnimeSource[] SITES = {AnimeSource.GOGOANIME, AnimeSource.WCOSTREAM, AnimeSource.ANIME8,
            AnimeSource.ANIMEDAO, AnimeSource.ANIMEAKI, AnimeSource.MASTERANI, AnimeSource.THEWATCHCARTOONONLINE,
            AnimeSource.SITE_9ANIME, AnimeSource.CRUNCHYROLL, AnimeSource.ANIWATCHER, AnimeSource.ANIMEULTIMA,
            AnimeSource.ANIME7, AnimeSource.STREAMANI, AnimeSource.ANIMEFRENZY};

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private static List<String> titles(List<Anime> list) {
        List<String> titles = new ArrayList<>();
        for (Anime anime : list) titles.add(anime.getTitle());
        return titles;
    }

    @Test
    public void siteSearchesListsEpisodesAndEmitsTheEpisodesLinks() {
        for (AnimeSource source : SITES) {
            Loader loader = Loader.Companion.createLoader(source);
            List<Anime> found = loader.searchAnime("naruto", "");
            // The source's name is the message of each assertion, since one loop covers every
            // site.
            assertEquals(source.name(), Arrays.asList("Naruto", "Naruto Shippuden"), titles(found));
            assertTrue(source.name(), loader.searchAnime("zzz", "").isEmpty());
            Anime anime = loader.fetchDetails(found.get(0));
            assertEquals(source.name(), "2002 false", anime.getYear() + " " + anime.isMovie());
            List<Episode> episodes = loader.loadEpisodes(anime, null);
            assertEquals(source.name(), "1 2", episodes.get(0).getId() + " " + episodes.get(1).getId());
            anime.setEpisodes(episodes);
            // Episodes are set on the anime before links are loaded, because loadLinks only gets
            // the anime and an index. Index 1 is the second episode.
            List<LinkPlay> links = SourceLoadersTest.links(loader, anime, 1);
            assertTrue(source.name(), !links.isEmpty());
            for (LinkPlay link : links) {
                // The pattern accepts "naruto2" or "naruto-2" when no word character follows, so
                // "naruto-20" fails. The != means exactly one of "comes from the webview" and
                // "ends in .m3u8" holds for each link.
                assertTrue(link.getLink(), link.getLink().matches(".*naruto-?2\\b.*")
                        && link.getLabel().startsWith("[" + source.getAnimeSourceCode() + "]")
                        && link.getReferer().equals(episodes.get(1).getUrl())
                        && link.isFromWebView() != link.getLink().endsWith(".m3u8"));
            }
        }
    }

    @Test
    public void metadataAnimeFindsItsEpisodeOnAFallbackSource() throws Exception {
        for (AnimeSource source : new AnimeSource[]{AnimeSource.MYANIMELIST, AnimeSource.ANILIST}) {
            Loader meta = Loader.Companion.createLoader(source);
            List<Anime> found = meta.searchAnime("naruto", "");
            assertEquals(source.name(), 2, found.size());
            assertTrue(meta.searchAnime("zzz", "").isEmpty());
            Anime anime = meta.fetchDetails(found.get(0));
            assertEquals("Naruto 2002 TV 220 Action", anime.getEnglishTitle() + " " + anime.getYear() + " "
                    + anime.getType() + " " + anime.getTotalEpisodes() + " " + anime.getCategories().get(0).getName());
            assertTrue(anime.getUrl().matches(".*anime/20\\b.*") && !anime.getSynopsis().isEmpty());
            // the prequels and sequels are the seasons, the other related anime the suggestions
            List<Anime> seasons = anime.getSeasons(), suggestions = meta.fetchSuggestions(anime).blockingFirst();
            // Seasons and suggestions are joined into one string, and the replace folds an
            // all-capitals spelling of the title so that either source passes.
            assertEquals("1 Naruto: Shippuuden, 1 Naruto: Takigakure no Shitou - Ore ga Eiyuu Dattebayo!", (seasons.size() + " "
                    + seasons.get(0).getTitle() + ", " + suggestions.size() + " " + suggestions.get(0).getTitle()).replace("NARUTO", "Naruto"));
            anime.setEpisodes(meta.loadEpisodes(anime, null));
            // The 220 episodes match the total count, and ids start at 1, so index 2 holds "3".
            assertEquals("220 3", anime.getEpisodes().size() + " " + anime.getEpisodes().get(2).getId());
            List<LinkPlay> links = SourceLoadersTest.links(new GogoanimeLoader(), anime, 1);
            assertTrue(source.name(), !links.isEmpty() && links.get(0).getLink().contains("naruto2"));
        }
        // an anime no fallback has (no detail page) gets no links
        MyanimelistLoader mal = new MyanimelistLoader();
        Anime onePiece = mal.fetchDetails(mal.searchAnime("one piece", "").get(0));
        onePiece.setEpisodes(mal.loadEpisodes(onePiece, null));
        // The count and the list's string form are joined so that one message shows both, and "[]"
        // is an empty list.
        assertEquals("2 []", onePiece.getEpisodeCount() + " " + SourceLoadersTest.links(new GogoanimeLoader(), onePiece, 0));
    }

    @Test
    public void rankingAndGenrePagesParseToMyanimelistAnime() throws Exception {
        // The ranking page is fetched with a plain OkHttp call, so parse is tested on the raw html
        // alone.
        String html = new OkHttpClient().newCall(new Request.Builder()
                .url(RankingSite.INSTANCE.getBaseUrl() + "/topanime.php?type=airing").build()).execute().body().string();
        List<Anime> ranking = RankingSite.parse(html);
        assertEquals(Arrays.asList("One Piece", "Naruto"), titles(ranking));
        assertEquals(AnimeSource.MYANIMELIST, ranking.get(1).getSource());
        assertEquals("2002", ranking.get(1).getYear());
        assertTrue(ranking.get(0).getUrl().startsWith(AnimeSource.MYANIMELIST.getUrl() + "/anime/21/"));
        MyanimelistLoader mal = new MyanimelistLoader();
        Anime naruto = mal.fetchDetails(ranking.get(1));
        // Searching by the first category of the details must give the ranking's titles in the
        // same order.
        assertEquals(titles(ranking), titles(mal.searchByCategory(naruto.getCategories().get(0))));
    }
}
