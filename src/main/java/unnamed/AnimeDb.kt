/*
 * One SQLite helper keeps per-anime flags, per-episode playback positions and free-text comments
 * in three tables. Writes to the anime table go through update, which updates the row by id and
 * inserts it when none exists, so any setter creates the row. Reads go through query, which
 * returns the first column of the first row as a string or null. Positions are keyed by episode
 * url but deleted by episode id.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.Episode

/**
 * The app's own records, keyed by Anime.id: watchlist and notification flags, the last watched
 * episode, each episode's position (keyed by its url) and the comments written on an anime. The
 * watch history is the positions and the last watched episode; the comments are no part of it.
 */
class AnimeDb private constructor(private val appContext: Context) :
    SQLiteOpenHelper(appContext, "anime.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE anime (id TEXT PRIMARY KEY, title TEXT, watchlist INTEGER DEFAULT 0, notified INTEGER DEFAULT 0, recent_episode TEXT, recent_time INTEGER DEFAULT 0)")
        db.execSQL("CREATE TABLE progress (episode TEXT PRIMARY KEY, episode_id TEXT, anime_id TEXT, position INTEGER, duration INTEGER)")
        db.execSQL("CREATE TABLE comment (anime_id TEXT, text TEXT, time INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /**
     * null both when no row matches and when the value is SQL NULL; booleans stored through
     * ContentValues come back as "1" or "0".
     */
    private fun query(sql: String, vararg args: String): String? =
        readableDatabase.rawQuery(sql, args).use { if (it.moveToFirst()) it.getString(0) else null }

    /**
     * The title is rewritten on every call; an inserted row takes the column defaults (flags 0, no
     * recent episode) for whatever values lacks.
     */
    private fun update(anime: Anime, values: ContentValues) {
        values.put("title", anime.title)
        if (writableDatabase.update("anime", values, "id = ?", arrayOf(anime.id)) == 0) {
            values.put("id", anime.id)
            writableDatabase.insert("anime", null, values)
        }
    }

    fun isWatchlisted(animeId: String) = query("SELECT watchlist FROM anime WHERE id = ?", animeId) == "1"

    fun setWatchlisted(anime: Anime, watchlisted: Boolean) = update(anime, ContentValues().apply { put("watchlist", watchlisted) })

    fun isNotified(animeId: String) = query("SELECT notified FROM anime WHERE id = ?", animeId) == "1"

    fun setNotified(anime: Anime, notified: Boolean) = update(anime, ContentValues().apply { put("notified", notified) })

    /**
     * False when the anime has no row as well as when recent_episode is NULL, e.g. after
     * deleteHistory with an empty id.
     */
    fun hasRecent(animeId: String) = query("SELECT recent_episode FROM anime WHERE id = ?", animeId) != null

    /** The id of the last watched episode, "" when there is none. */
    fun getRecentEpisodeId(animeId: String) = query("SELECT recent_episode FROM anime WHERE id = ?", animeId) ?: ""

    /** Keeps episodeId as the anime's last watched episode; touch also stamps the time. */
    fun saveRecent(anime: Anime, episodeId: String, touch: Boolean) = update(anime, ContentValues().apply {
        put("recent_episode", episodeId)
        // Without touch, recent_time keeps its old value, or 0 on a new row.
        if (touch) put("recent_time", System.currentTimeMillis())
    })

    /** The saved position in ms, 0 when there is none. */
    fun getLastPosition(episode: Episode) = query("SELECT position FROM progress WHERE episode = ?", episode.url)?.toLong() ?: 0L

    /** The watched share in percent. */
    fun getProgress(episode: Episode): Int =
        query("SELECT 100 * position / duration FROM progress WHERE episode = ? AND duration > 0", episode.url)?.toInt() ?: 0

    fun saveProgress(anime: Anime, episode: Episode, position: Long, duration: Long) {
        // CONFLICT_REPLACE on the episode-url key keeps one row per episode, the latest position
        // and duration winning.
        writableDatabase.insertWithOnConflict("progress", null, ContentValues().apply {
            put("episode", episode.url)
            put("episode_id", episode.id)
            put("anime_id", anime.id)
            put("position", position)
            put("duration", duration)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Forgets the positions of one episode (by id) or, with episodeId "", of every episode and the
     * last watched one. Only the watch history goes: the comments written on the anime stay, whatever
     * keepComments says (the flag is kept for the callers that pass it).
     */
    @Suppress("UNUSED_PARAMETER")
    fun deleteHistory(anime: Anime, episodeId: String, keepComments: Boolean) {
        val db = writableDatabase
        // An empty id drops every position of the anime and nulls its last watched episode,
        // keeping flags, title and the row itself; a given id deletes only rows whose episode_id
        // matches and leaves recent_episode, so hasHistory can still be true.
        if (episodeId.isEmpty()) {
            db.delete("progress", "anime_id = ?", arrayOf(anime.id))
            db.update("anime", ContentValues().apply { putNull("recent_episode") }, "id = ?", arrayOf(anime.id))
        } else db.delete("progress", "anime_id = ? AND episode_id = ?", arrayOf(anime.id, episodeId))
    }

    /**
     * Whether the anime has watch history: a saved episode position or a last watched episode, what
     * deleteHistory(anime, "", ...) forgets; the detail screen shows its "Remove history" item by it.
     * Comments are no history.
     */
    fun hasHistory(animeId: String) = query("SELECT EXISTS(SELECT 1 FROM progress WHERE anime_id = ?) " +
        "OR EXISTS(SELECT 1 FROM anime WHERE id = ? AND recent_episode IS NOT NULL)", animeId, animeId) == "1"

    /**
     * Texts come in insertion order by rowid; the time column is not read.
     */
    fun getComments(animeId: String): List<String> =
        readableDatabase.rawQuery("SELECT text FROM comment WHERE anime_id = ? ORDER BY rowid", arrayOf(animeId)).use {
            // Steps the cursor until moveToNext fails; use closes it afterwards.
            generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
        }

    fun addComment(animeId: String, text: String) {
        writableDatabase.insert("comment", null, ContentValues().apply {
            put("anime_id", animeId)
            put("text", text)
            put("time", System.currentTimeMillis())
        })
    }

    /**
     * getInstance is synchronized and builds a new helper only when the cached one belongs to
     * another application context.
     */
    companion object {
        private var instance: AnimeDb? = null

        /** One database per application. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): AnimeDb = instance?.takeIf { it.appContext === context.applicationContext }
            ?: AnimeDb(context.applicationContext).also { instance = it }
    }
}
