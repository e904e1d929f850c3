// Stand-in for AdFly's rewarded video player activity (com.adfly.sdk is not served): createIntent
// describes the cached video to play; the activity itself shows nothing.
package com.adfly.sdk.rewardedvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.adfly.sdk.AdData;

public class RewardedVideoCacheActivity extends Activity {
    public static Intent createIntent(Context context, Object session, Object listener, String style, String videoUrl,
                                      String fileUri, String title, int rewardDuration, AdData adData) {
        return new Intent(context, RewardedVideoCacheActivity.class)
                .putExtra("style", style).putExtra("videoUrl", videoUrl).putExtra("fileUri", fileUri)
                .putExtra("title", title).putExtra("rewardDuration", rewardDuration);
    }
}
