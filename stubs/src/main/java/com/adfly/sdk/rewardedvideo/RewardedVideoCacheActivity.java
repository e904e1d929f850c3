// Stand-in for AdFly's rewarded video player activity (com.adfly.sdk is not served): the activity shows
// nothing, so createIntent only names it.
package com.adfly.sdk.rewardedvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.adfly.sdk.AdData;

public class RewardedVideoCacheActivity extends Activity {
    public static Intent createIntent(Context context, Object session, Object listener, String style, String videoUrl,
                                      String fileUri, String title, int rewardDuration, AdData adData) {
        return new Intent(context, RewardedVideoCacheActivity.class);
    }
}
