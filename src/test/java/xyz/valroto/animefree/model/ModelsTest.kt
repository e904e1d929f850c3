package xyz.valroto.animefree.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import xyz.valroto.animefree.api.AnimeSource

/** The mask constructors, called as the Java loaders call them, against the named Kotlin calls. */
class ModelsTest {

    private fun javaAnime(url: String, id: String) = Anime(url, "Naruto", id, true, "", null, 0, null, null, null, null,
        "2002", null, false, null, null, "naruto", null, null, null, null, null, AnimeSource.KICKASSANIME, 0L, null,
        "Naruto EN", true, 0, null, 431945696, null)

    @Test
    fun maskConstructorsGiveTheNamedCallsObject() {
        assertEquals(Anime("u", "Naruto", isMovie = true, year = "2002", slug = "naruto", source = AnimeSource.KICKASSANIME,
            englishTitle = "Naruto EN", isDub = true), javaAnime("u", ""))
        assertEquals(Episode("e", "3", sources = "[]", isDub = true), Episode("e", "3", null, null, "[]", true, 0, null, 204, null))
        assertEquals(LinkPlay("l", "[KA][x]", isFromWebView = true, isAlternate = true),
            LinkPlay("l", "[KA][x]", 0, 0, null, null, true, null, null, null, null, true, false, null, null, false, 63420, null))
        assertEquals(LinkPlay("l", "[YG][Hls]", 720, isAlternate = true, isM3U8 = true),
            LinkPlay("l", "[YG][Hls]", 720, 0, null, null, false, null, null, null, null, true, false, null, null, true, 30712, null))
    }

    @Test
    fun prepareScoresHttpLinksByQuality() {
        assertEquals(14, LinkPlay("https://h/v.mp4", "", 144).apply { prepare() }.score)
        assertEquals(0, LinkPlay("blob:x", "", 720).apply { prepare() }.score)
    }

    @Test
    fun emptyAnimeIdIsDistinctAndStable() {
        assertEquals(javaAnime("u1", "").id, javaAnime("u1", "").id)
        assertNotEquals(javaAnime("u1", "").id, javaAnime("u2", "").id)
        assertEquals("given", javaAnime("u1", "given").id)
    }
}
