/*
 * PermissionsDispatcher request kept while the storage permission is pending for the download of
 * one LinkPlay. The activity is held weakly so a pending request does not keep a destroyed screen
 * alive. Each callback does nothing once the activity has been collected. The LinkPlay is held
 * strongly until grant passes it to startDownload.
 */
package unnamed;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import xyz.valroto.animefree.model.LinkPlay;
import xyz.valroto.animefree.view.DownloaderActivity;

/**
 * The download that waits for the storage permission: proceed asks for it again, grant runs the
 * download, cancel reports a denial.
 */
public final class StartDownloadPermissionRequest implements GrantableRequest {
    /**
     * Weak so that this request, which may outlive the screen, does not keep the activity from
     * being collected.
     */
    private final WeakReference<DownloaderActivity> weakTarget;
    private final LinkPlay linkPlay;

    public StartDownloadPermissionRequest(DownloaderActivity target, LinkPlay linkPlay) {
        this.weakTarget = new WeakReference<>(target);
        this.linkPlay = linkPlay;
    }

    @Override
    public void proceed() {
        DownloaderActivity target = weakTarget.get();
        if (target != null) {
            // The answer comes back to the activity's onRequestPermissionsResult with request code
            // 1, which the activity must route to grant or cancel.
            ActivityCompat.requestPermissions(target, StoragePermissionHelper.STORAGE_PERMISSIONS, 1);
        }
    }

    @Override
    public void cancel() {
        DownloaderActivity target = weakTarget.get();
        if (target != null) {
            target.onStorageDenied();
        }
    }

    @Override
    public void grant() {
        DownloaderActivity target = weakTarget.get();
        if (target != null) {
            target.startDownload(linkPlay);
        }
    }
}
