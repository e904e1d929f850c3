// Stand-in for AdFly's loaded video ad (com.adfly.sdk is not served; kept beside AdShowListener). No
// load yields one here.
package unnamed;

import com.adfly.sdk.AdData;
import com.adfly.sdk.Media;

public class VideoAd {
    public AdData adData;
    public Media.VideoInfo videoInfo;
    public long duration;
    public long expiresAt;
    public boolean showing;
    public AdShowListener showListener;

    public boolean isValid() {
        return System.currentTimeMillis() < expiresAt;
    }

    public AdData getAdData() {
        return adData;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public void setShowListener(AdShowListener listener) {
        this.showListener = listener;
    }

    public long getDuration() {
        return duration;
    }

    public Media.VideoInfo getVideoInfo() {
        return videoInfo;
    }
}
