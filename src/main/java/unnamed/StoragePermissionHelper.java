/*
 * Gates downloads in a DownloaderActivity behind the write-external-storage permission.
 * requestDownload starts the download at once if the permission is held. Otherwise it parks a
 * StartDownloadPermissionRequest in the static pendingCallback and either shows the rationale or
 * asks the system with request code 1. onPermissionResult must be fed the activity's permission
 * results; it grants the parked request or reports the denial, then clears pendingCallback.
 */
package unnamed;

import androidx.core.app.ActivityCompat;

import kotlin.jvm.internal.Intrinsics;
import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import xyz.valroto.animefree.model.LinkPlay;
import xyz.valroto.animefree.view.DownloaderActivity;

public final class StoragePermissionHelper {

  public static final String[] STORAGE_PERMISSIONS = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" };

  // Pending download if waiting on permission
  public static GrantableRequest pendingCallback = null;

  public static final String[] getStoragePermissions() {
    return STORAGE_PERMISSIONS;
  }

  
  public static final void requestDownload(DownloaderActivity activity, LinkPlay linkPlay) {
    Intrinsics.checkNotNullParameter(activity, "<this>");
    Intrinsics.checkNotNullParameter(linkPlay, "linkPlay");
    if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
      activity.startDownload(linkPlay);
    } else {
      // Only one pending request is kept, so a second call before the result arrives replaces the
      // first.
      pendingCallback = new StartDownloadPermissionRequest(activity, linkPlay);
      if (PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
        GrantableRequest request = pendingCallback;
        if (request != null) {
        	// On this path no system dialog is requested; the activity receives the pending
        	// request instead.
        	activity.showStorageRationale(request);
          return;
        }
        return;
      } else {
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 1);
      }
    }
  }

  
  public static final void onPermissionResult(DownloaderActivity activity, int requestCode, int[] grantResults) {
    Intrinsics.checkNotNullParameter(activity, "<this>");
    Intrinsics.checkNotNullParameter(grantResults, "grantResults");
    // Results for other request codes are ignored, and pendingCallback is left as it is.
    if (requestCode != 1) {
      return;
    }
    if (PermissionUtils.verifyPermissions(grantResults)) {
      GrantableRequest request = pendingCallback;
      if (request != null) {
    	  request.grant();
      }
    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
    	activity.onStorageNeverAskAgain();
    } else {
    	activity.onStorageDenied();
    }
    // Cleared after every code-1 result, whether the permission was granted or not.
    pendingCallback = null;
  }
}
