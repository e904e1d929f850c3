// Stand-in for AdFly's video ad session (com.adfly.sdk is not served): one global "showing" flag and a
// session object per shown ad that does nothing further.
package com.adfly.sdk.core.videoad;

import android.content.Context;

public class VideoAdSession {
    private static boolean showing;

    public VideoAdSession(Context context, Object videoAd) {
    }

    public static boolean isShowing() {
        return showing;
    }

    public static void setShowing(boolean showing) {
        VideoAdSession.showing = showing;
    }

    public void start() {
    }

    public void release() {
        showing = false;
    }
}
