/*
 * Checks LinkPlay.prepare scoring and how Anime fills in an empty id.
 */
package xyz.valroto.animefree.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import xyz.valroto.animefree.api.AnimeSource

class ModelsTest {

    private fun anime(url: String, id: String) = Anime(url, "Naruto", id, source = AnimeSource.KICKASSANIME)

    @Test
    fun prepareScoresHttpLinksByQuality() {
        // An https link of quality 144 scores 14, while a blob link scores 0 even at quality 720.
        assertEquals(14, LinkPlay("https://h/v.mp4", "", 144).apply { prepare() }.score)
        assertEquals(0, LinkPlay("blob:x", "", 720).apply { prepare() }.score)
    }

    @Test
    fun emptyAnimeIdIsDistinctAndStable() {
        // An empty id is filled from the url: the same url gives the same id and different urls
        // give different ids. An id that is given is kept as is.
        assertEquals(anime("u1", "").id, anime("u1", "").id)
        assertNotEquals(anime("u1", "").id, anime("u2", "").id)
        assertEquals("given", anime("u1", "given").id)
    }
}
