/*
 * Robolectric tests that DownloaderActivity lists an episode's playable links and hands a picked
 * link to the DownloadManager once storage permission is answered. Both tests share the local
 * StubServer, which is started once for the class. open launches the activity with an Anime under
 * the "anime" extra, and answer plays the system's reply to the permission request back into the
 * activity. The first test goes from an episode tap, through the grant, to the enqueued request.
 * The second drives StoragePermissionHelper directly through the rationale dialog and both kinds
 * of denial.
 */
package xyz.valroto.animefree.view

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.ConnectivityManager.TYPE_MOBILE
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import unnamed.RowAdapter
import unnamed.StoragePermissionHelper
import xyz.valroto.animefree.R
import xyz.valroto.animefree.api.AnimeSource
import xyz.valroto.animefree.model.Anime
import xyz.valroto.animefree.model.LinkPlay
import xyz.valroto.animefree.view.Screens.await
import xyz.valroto.animefree.view.Screens.clickItem
import xyz.valroto.animefree.view.Screens.context
import xyz.valroto.animefree.view.Screens.launch
import xyz.valroto.animefree.view.Screens.loaded
import xyz.valroto.animefree.view.Screens.network

@RunWith(RobolectricTestRunner::class)
class DownloaderActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // start only binds a port the first time in a JVM; later test classes reuse the
            // running server and just set its base URL property again.
            StubServer.start()
        }
    }

    /**
     * Screens.launch takes the activity through setup and visible, so its views exist and are
     * attached by the time findViewById runs.
     */
    private fun open(anime: Anime) =
        launch(DownloaderActivity::class.java, Intent(context, DownloaderActivity::class.java).putExtra("anime", anime))

    /**
     * Request code 1 and a single permission: the second test checks that the helper asks with
     * code 1, so this reply matches that request.
     */
    private fun answer(activity: DownloaderActivity, result: Int) =
        activity.onRequestPermissionsResult(1, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(result))

    @Test
    fun downloadsThePickedLinkWithItsHeadersOnceStorageIsGranted() {
        // Set before the activity loads links, so only the anime's own source answers and single()
        // below sees its link alone, not fallback ones too.
        network(TYPE_MOBILE)
        val activity = open(loaded(AnimeSource.ANIMEHAY))
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Taps the first row, waits for rows, and reads them as LinkPlay; a row of any other type
        // ends the test with a ClassCastException.
        fun visit(): List<LinkPlay> {
            list.clickItem(0)
            await { list.adapter!!.itemCount > 0 }
            return (list.adapter as RowAdapter<*>).items.map { it as LinkPlay }
        }
        // Episode 1 has an HLS playlist and a dood embed: each visit offers dood's file alone (its token changes)
        val first = visit()
        // Back and a second tap repeat the same pick, so the two visits can be compared.
        activity.onBackPressed()
        val links = visit()
        // Referers are compared rather than links, which differ between visits.
        assertEquals(first.map { it.referer }, links.map { it.referer })
        // single() throws NoSuchElementException on an empty list and IllegalArgumentException on
        // more than one link.
        val link = links.single()
        // The link is the failure message; either an m3u8 URL or the isM3U8 flag alone fails the
        // check.
        assertFalse(link.link, link.link.contains("m3u8") || link.isM3U8)
        // Tapping the offered link asks for storage first; Robolectric keeps the latest request
        // for the check below.
        list.clickItem(0)
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])

        answer(activity, PERMISSION_GRANTED)
        val manager = shadowOf(context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // After the grant, the request with id 0 in the shadowed DownloadManager is taken as the
        // one enqueued for this link.
        val request = shadowOf(manager.getRequest(0))
        assertEquals(link.link, request.uri.toString())
        // The Referer header must carry the link's referer; first() throws if the request has no
        // Referer at all.
        assertEquals(link.referer, request.requestHeaders.first { it.first == "Referer" }.second)
    }

    @Test
    fun theRationaleAsksAgainAndADenialOrNeverAskAgainSaysSo() {
        // A minimal Anime: the activity only hosts the helper's dialog and permission request.
        val activity = open(Anime("u", "Test", source = AnimeSource.YUGEN))
        val link = LinkPlay("http://127.0.0.1/e.mp4", "e")
        // With the rationale flag on, requestDownload shows a MaterialDialog, and clicking its
        // positive button is what leads on to the request.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        StoragePermissionHelper.requestDownload(activity, link)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // The request made after the dialog uses code 1, the code answer() replies with.
        assertEquals(1, shadowOf(activity).lastRequestedPermission.requestCode)
        answer(activity, PERMISSION_DENIED)
        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast())

        // With the flag off after a denial, the same denial is expected to read as never-ask-again
        // and to point to the app settings.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false)
        // No dialog is clicked this time, and the answer follows at once.
        StoragePermissionHelper.requestDownload(activity, link)
        answer(activity, PERMISSION_DENIED)
        assertEquals("Storage permission is off; allow it in the app settings", ShadowToast.getTextOfLatestToast())
    }
}
