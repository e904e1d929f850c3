// Stand-in for AdFly's loaded video ad (com.adfly.sdk is not served; kept beside AdShowListener, which
// it names). No load yields one here.
package unnamed;

import com.adfly.sdk.AdData;
import com.adfly.sdk.Media;

/**
 * Exposes the ad's data, video info and duration, together with a showing flag and a show listener
 * that callers set.
 */
public interface VideoAd {
    boolean isValid();

    AdData getAdData();

    boolean isShowing();

    void setShowing(boolean showing);

    void setShowListener(AdShowListener listener);

    long getDuration();

    Media.VideoInfo getVideoInfo();
}
