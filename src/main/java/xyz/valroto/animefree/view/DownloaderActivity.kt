/*
 * Two-stage screen over one list: first the anime's episodes, then the download links found for
 * the chosen episode. episodeIndex records the stage and gates late link callbacks. links is the
 * very list the link adapter shows, and onLinks fills it bit by bit as sources answer. The outcome
 * of the permission request reaches StoragePermissionHelper through onRequestPermissionsResult.
 */
package xyz.valroto.animefree.view

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import permissions.dispatcher.PermissionRequest
import unnamed.LinkCallback
import unnamed.RowAdapter
import unnamed.StoragePermissionHelper
import unnamed.UserAgents
import unnamed.linkLabel
import xyz.valroto.animefree.R
import xyz.valroto.animefree.api.Loader
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.LinkPlay

/**
 * Downloads an episode: pick an episode, then one of the links the sources find for it; the link goes
 * to Android's DownloadManager with its headers once the storage permission is held.
 */
class DownloaderActivity : ListActivity(R.layout.activity_list), LinkCallback {
    private lateinit var anime: Anime
    /**
     * -1 means the episode list is showing; any index of 0 or more means that episode's links are
     * showing.
     */
    private var episodeIndex = -1
    private val links = ArrayList<LinkPlay>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        anime = intent.getParcelableExtra("anime")!!
        title = getString(R.string.download) + " · " + anime.title
        showEpisodes()
    }

    private fun showEpisodes() {
        // Resetting to -1 makes onLinks drop results that are still arriving. Clearing disposables
        // cancels the pending link load of the previous episode.
        episodeIndex = -1
        disposables.clear()
        setLoading(false)
        setMessage(null)
        // Tapping an episode passes its index to loadLinks.
        list.adapter = RowAdapter.episodes(this, anime.episodes, ::loadLinks)
    }

    private fun loadLinks(index: Int) {
        episodeIndex = index
        links.clear()
        // The adapter is bound to the links list itself, so onLinks only has to add and notify.
        // Clearing the list first drops the previous episode's links.
        list.adapter = RowAdapter.text(links, ::linkLabel) { _, link, _ ->
            StoragePermissionHelper.requestDownload(this, link)
        }
        setMessage(getString(R.string.choose_link))
        // The spinner stays until the first batch of links arrives.
        setLoading(true)
        // Providers skip the URLs they already resolved until the memory is cleared, as the player clears it
        Loader.clearLoadedUrls()
        disposables.add(Loader.loadLinks(this, anime, index, this))
    }

    override fun onLinks(links: List<LinkPlay>) {
        // Batches that arrive after the user has gone back to the episode list are ignored.
        if (episodeIndex < 0) return
        setLoading(false)
        // Only files: an HLS playlist (as the player tells it) is no download
        this.links.addAll(links.filter {
            // Drops empty URLs, anything marked or named as an HLS playlist, and URLs already
            // listed by earlier batches. This way repeated batches from several sources add no
            // repeated rows.
            it.link.isNotEmpty() && !it.link.contains("m3u8") && !it.isM3U8 && this.links.none { old -> old.link == it.link }
        })
        list.adapter?.notifyDataSetChanged()
        // The "no link" message stays only while nothing usable has been found.
        setMessage(if (this.links.isEmpty()) getString(R.string.no_link) else null)
    }

    /** Hands link to DownloadManager, with its Referer, Origin, Cookie and User-Agent. */
    fun startDownload(link: LinkPlay) {
        // If the index matches no episode, the name part is empty, which gives for example "Title
        // .mp4".
        val episode = anime.episodes.getOrNull(episodeIndex)?.name.orEmpty()
        // Every character other than word characters, dot, space and hyphen becomes an underscore.
        // For example, "Naruto: Part 2" with episode "Ep 3" becomes "Naruto_ Part 2 Ep 3.mp4".
        val name = "${anime.title} $episode.mp4".replace(Regex("[^\\w. -]"), "_")
        val request = DownloadManager.Request(Uri.parse(link.link))
            .setTitle(name)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
            .addRequestHeader("User-Agent", link.userAgent.ifEmpty { UserAgents.getDefault() })
        // Referer, Origin and Cookie are added only when the link carries a non-empty value.
        if (link.referer.isNotEmpty()) request.addRequestHeader("Referer", link.referer)
        if (link.origin.isNotEmpty()) request.addRequestHeader("Origin", link.origin)
        if (link.cookie.isNotEmpty()) request.addRequestHeader("Cookie", link.cookie)
        (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        Toast.makeText(this, getString(R.string.download_started, name), Toast.LENGTH_SHORT).show()
    }

    fun showStorageRationale(request: PermissionRequest) {
        MaterialDialog(this).show {
            message(R.string.storage_rationale)
            positiveButton(R.string.ok) { request.proceed() }
            negativeButton(R.string.cancel) { request.cancel() }
        }
    }

    fun onStorageDenied() = Toast.makeText(this, R.string.storage_denied, Toast.LENGTH_SHORT).show()

    fun onStorageNeverAskAgain() = Toast.makeText(this, R.string.storage_never_ask, Toast.LENGTH_LONG).show()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the request code and grant results to StoragePermissionHelper after the
        // platform's own handling.
        StoragePermissionHelper.onPermissionResult(this, requestCode, grantResults)
    }

    override fun onDestroy() {
        // Also cleared on leaving, so the resolved-URL memory described in loadLinks does not
        // carry over to the next screen.
        Loader.clearLoadedUrls()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // From the links stage, back returns to the episode list instead of closing the screen.
        if (episodeIndex >= 0) showEpisodes() else super.onBackPressed()
    }

    companion object {
        fun start(context: Context, anime: Anime) =
            context.startActivity(Intent(context, DownloaderActivity::class.java).putExtra("anime", anime))
    }
}
