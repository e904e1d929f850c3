/*
 * Loads, tracks and shows one rewarded video ad for a single placement. requestAd either waits for
 * SDK initialization through initListener or asks AdLoadManager directly, while a 120-second
 * RxJava timer races the load. Whichever of adLoadListener, onLoadTimeout or destroy ends the load
 * clears the loading flag, so later results are dropped. After a successful load, rescheduleLoad
 * may queue a reload on the main-thread handler and watch app activation to reload an expired ad.
 * showAd checks readiness, fills url placeholders, then starts a cached-video activity with a
 * VideoAdSession, and adShowListener relays playback events to the AdListener.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.adfly.sdk.AdData;
import com.adfly.sdk.Media;
import com.adfly.sdk.VastInfo;
import com.adfly.sdk.core.videoad.VideoAdSession;
import com.adfly.sdk.rewardedvideo.RewardedVideoCacheActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Rewarded video ad
 */
public class AdController implements AdLoader, SdkComponent {
    /**
     * Passed to AdLoadManager for both load and cancel, and tags every load and show event tracked
     * here.
     */
    public final String placementId;

    /**
     * Null means nothing is usable: never loaded, cleared by requestAd, closed, failed to show, or
     * destroyed. hasAd and every listener guard depend on this.
     */
    public VideoAd ad;
    /**
     * At most one session is kept; it is released when the ad closes or fails to show, on destroy,
     * and before a replacement is started.
     */
    public VideoAdSession session;
    public AdListener listener;
    public Disposable timeoutSubscription;

    /**
     * Both start times are in milliseconds; a value of 0 means never set and suppresses the timing
     * event in the notify methods.
     */
    public long loadStartTime;
    public long showStartTime;

    /**
     * True from requestAd until success, failure, timeout or destroy; each load callback checks it
     * to drop late or duplicate results.
     */
    public boolean loading = false;

    /**
     * Runs on the main looper. Message 1 reloads only if the app state monitor reports the app
     * active; message 2 reloads unconditionally.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    AppStateMonitor monitor = AdSdk.getInstance().getAppStateMonitor();
                    if (monitor == null) {
                        // Without a monitor the app state is unknown, so the queued reload is
                        // skipped.
                        return;
                    }
                    if (monitor.isActive()) {
                        loadAd();
                    }
                    break;
                }
                case 2:
                    loadAd();
                    break;
            }
        }
    };

    /**
     * Registered by rescheduleLoad; on activation with an expired ad it queues a reload 5 seconds
     * later.
     */
    public final AppStateListener appStateListener = new AppStateListener() {
        @Override
        public void onActivated() {
            if (isExpired()) {
                // Removing a pending message 2 first collapses repeated activations, e.g.
                // activations at 0 s and 3 s produce a single load at 8 s.
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 5000);
            }
        }

        @Override
        public void onDeactivated() {
        }
    };

    public AdController(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Reads ad without a null check, so showAd and isReady evaluate it only after hasAd succeeds.
     */
    public boolean isExpired() {
        return !ad.isValid();
    }

    public boolean hasAd() {
        return ad != null;
    }

    @Override
    public void show() {
        showAd(null);
    }

    public void showAd(String xbEntryId) {
        // Recorded before any check so even an early failure reports a show duration.
        this.showStartTime = System.currentTimeMillis();

        // check init status
        if (!AdSdk.isInitialized()) {
            notifyShowError(SdkAdError.NOT_INITIALIZED);
            return;
        }
        // VideoAdSession.isShowing is process-wide, so a video from any controller blocks this
        // show.
        if (VideoAdSession.isShowing()) {
            notifyShowError(new SdkAdError(5009, "Ad is already showing."));
            return;
        }
        if (!hasAd()) {
            notifyShowError(new SdkAdError(5003, "Ad is not loaded."));
            return;
        }
        if (isExpired()) {
            notifyShowError(SdkAdError.INVALID_AD);
            return;
        }
        // A null or empty id leaves the placeholders untouched.
        if (!TextUtils.isEmpty(xbEntryId)) {
            replaceEntryId(xbEntryId);
        }

        AdData adData = this.ad.getAdData();
        // The universal link is pinged after replaceEntryId, so the pinged url already carries the
        // entry id.
        if (adData.getUniversalLink() != null && !TextUtils.isEmpty(adData.getUniversalLink().getUrl())) {
            TrackingReporter.getInstance().track(new String[]{adData.getUniversalLink().getUrl()});
        }

        // Stops both reload paths so a reload cannot clear the ad while it is playing.
        unregisterAppStateListener();
        handler.removeMessages(2);

        startVideoActivity();
    }

    /**
     * Replace the XB_ENTRY_ID placeholder in the ad's urls.
     */
    public final void replaceEntryId(String xbEntryId) {
        // Rewrites, in place, the universal link url, each completion url, the impression urls and
        // the VAST link url, skipping null entries; every occurrence of the placeholder is
        // replaced.
        if (TextUtils.isEmpty(xbEntryId) || ad == null) {
            return;
        }

        AdData adData = this.ad.getAdData();
        if (adData == null) {
            return;
        }
        AdData.UniversalLink universalLink = adData.getUniversalLink();
        if (universalLink == null) {
            return;
        }

        // Trimmed once for all urls, e.g. " 42 " is inserted as "42".
        xbEntryId = xbEntryId.trim();
        String clickUrl = universalLink.getUrl();
        if (clickUrl != null) {
            clickUrl = clickUrl.replace("XB_ENTRY_ID", xbEntryId);
            universalLink.setUrl(clickUrl);
        }

        // complete urls
        if (adData.getCompletions() != null) {
            for (AdData.Completion completion : adData.getCompletions()) {
                if (completion.getUrls() == null) {
                    continue;
                }
                String[] completeUrls = completion.getUrls();
                for (int i = 0; i < completeUrls.length; ++i) {
                    if (completeUrls[i] == null) {
                        continue;
                    }
                    completeUrls[i] = completeUrls[i].replace("XB_ENTRY_ID", xbEntryId);
                }
            }
        }

        // impression urls
        if (adData.getImpressionUrls() != null) {
            String[] impressions = adData.getImpressionUrls();
            for (int i = 0; i < impressions.length; ++i) {
                if (impressions[i] == null) {
                    continue;
                }
                impressions[i] = impressions[i].replace("XB_ENTRY_ID", xbEntryId);
            }
        }

        // vast url
        VastInfo vastInfo = adData.getVast();
        if (vastInfo != null && vastInfo.getLink() != null) {
            String vastUrl = vastInfo.getLink().getUrl();
            if (vastUrl != null) {
                vastUrl = vastUrl.replace("XB_ENTRY_ID", xbEntryId);
                vastInfo.getLink().setUrl(vastUrl);
            }
        }
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // requestAd called again from initListener does not reset this, so the load duration
        // includes the wait for initialization.
        loadStartTime = System.currentTimeMillis();
        requestAd();
    }

    public final void requestAd() {
        // Refused while the ad is playing, because the next step clears ad.
        if (ad != null && ad.isShowing()) {
            notifyLoadFailure(new SdkAdError(5009, "Video is showing"));
            return;
        }

        // Clearing ad makes hasAd false, which the load-listener guards need in order to accept
        // the next result.
        this.ad = null;
        loading = true;

        // check if it initialized
        if (!AdSdk.isInitialized()) {
            // After initialization finishes, initListener calls requestAd again, which then takes
            // the else branch and restarts the 120-second window.
            AdSdk.getInstance().initialize();
            // start timeout
            startTimeout();
            // start to wait for initialization
            AdSdk.getInstance().addInitListener(initListener);
        } else {
            // Cancels any queued active-only reload and stops watching app state before a fresh
            // load.
            unregisterAppStateListener();
            // start timeout
            startTimeout();
            AdLoadManager.getInstance().load(placementId, adLoadListener);
        }
    }

    /**
     * Safe to call repeatedly; the field is nulled so a second call does nothing.
     */
    public final void disposeTimeout() {
        if (timeoutSubscription != null) {
            timeoutSubscription.dispose();
            timeoutSubscription = null;
        }
    }

    public final InitializationListener initListener = new InitializationListener() {
        @Override
        public void onInitializationFinished() {
            // Ignores initialization that completes after the load was already ended by timeout or
            // destroy.
            if (!isLoading()) {
                return;
            }
            disposeTimeout();
            requestAd();
        }
    };

    public final void startTimeout() {
        disposeTimeout();
        // Observable.timer emits once on RxJava's computation scheduler by default, so
        // onLoadTimeout runs off the main thread.
        timeoutSubscription = Observable.timer(120L, TimeUnit.SECONDS)
                .subscribe(this::onLoadTimeout);
    }

    private void onLoadTimeout(Long tick) {
        if (!isLoading()) {
            return;
        }
        // Clearing loading first makes any result that arrives afterwards return early in
        // adLoadListener.
        loading = false;
        timeoutSubscription = null;
        AdSdk.getInstance().removeInitListener(initListener);
        AdLoadManager.getInstance().cancel(placementId, adLoadListener);

        // A timeout reports failure only when no ad was stored.
        if (!hasAd()) {
            notifyLoadFailure(SdkAdError.TIMEOUT);
        }
    }

    public final boolean isLoading() {
        return loading;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * Both callbacks require no stored ad and an active load, so only the first result of a
     * request is acted on.
     */
    public final AdLoadListener adLoadListener = new AdLoadListener() {
        @Override
        public void onLoaded(VideoAd ad) {
            // Prevent multiple callbacks.
            if (hasAd()) {
                return;
            }
            if (!isLoading()) {
                return;
            }

            loading = false;
            disposeTimeout();

            AdController.this.ad = ad;
            // Routes this ad's show events back to adShowListener.
            AdController.this.ad.setShowListener(adShowListener);

            AdSdk.getInstance().removeInitListener(initListener);
            AdLoadManager.getInstance().cancel(placementId, adLoadListener);
            AdController.this.notifyLoadSuccess();

            // Runs after the listener is notified, so any reload scheduling starts once the caller
            // knows the ad is ready.
            AdController.this.rescheduleLoad();
        }

        @Override
        public void onFailed(AdError sdkError) {
            // Prevent multiple callbacks.
            if (hasAd()) {
                return;
            }
            if (!isLoading()) {
                return;
            }

            loading = false;
            disposeTimeout();

            AdSdk.getInstance().removeInitListener(initListener);
            AdLoadManager.getInstance().cancel(placementId, adLoadListener);
            notifyLoadFailure(new SdkAdError(sdkError));
        }
    };

    /**
     * Schedules a reload of the ad when preloading is enabled.
     */
    public final void rescheduleLoad() {
        // Clears earlier scheduling first so repeated calls do not stack messages or
        // registrations.
        unregisterAppStateListener();

        RemoteConfig.Video config = SdkConfig.get().video;
        RemoteConfig.Video.Preload preload = config != null ? config.getPreload() : null;
        boolean preloadEnabled = preload != null && preload.isEnabled();
        // If the remote config, its preload section or the flag is missing or off, no reload is
        // queued and app state is not watched.
        if (!preloadEnabled) {
            return;
        }

        VideoAd ad = this.ad;
        if (ad != null) {
            long duration = ad.getDuration();
            // Values of 60 or less queue nothing; larger values are used directly as the Handler
            // delay in milliseconds, e.g. 3600000 queues message 1 an hour later.
            if (duration > 60) {
                handler.sendEmptyMessageDelayed(1, duration);
            }
        }

        AppStateMonitor monitor = AdSdk.getInstance().getAppStateMonitor();
        if (monitor != null) {
            monitor.register(appStateListener);
        }
    }

    public final void unregisterAppStateListener() {
        // Only message 1 is removed here; message 2 is removed separately by showAd and destroy.
        handler.removeMessages(1);

        AppStateMonitor monitor = AdSdk.getInstance().getAppStateMonitor();
        if (monitor != null) {
            monitor.unregister(appStateListener);
        }
    }

    /**
     * Each callback acts only for the ad currently held, so events from a replaced or cleared ad
     * are ignored.
     */
    public final AdShowListener adShowListener = new AdShowListener() {
        @Override
        public void onShown(VideoAd ad) {
            if (!hasAd()) {
                return;
            }
            if (AdController.this.ad != ad) {
                return;
            }

            notifyShown();
        }

        @Override
        public void onClosed(VideoAd ad) {
            if (!hasAd()) {
                return;
            }
            if (AdController.this.ad != ad) {
                return;
            }

            // mark it's been closed
            AdController.this.ad = null;
            session.release();

            if (listener != null) {
                listener.onAdClosed(AdController.this);
            }
        }

        @Override
        public void onShowError(VideoAd ad, AdError error) {
            if (!hasAd()) {
                return;
            }
            if (AdController.this.ad != ad) {
                return;
            }

            // mark it's been closed
            AdController.this.ad = null;
            session.release();

            notifyShowError(new SdkAdError(error));
        }

        @Override
        public void onClicked(VideoAd ad) {
            if (!hasAd()) {
                return;
            }
            if (AdController.this.ad != ad) {
                return;
            }

            if (listener != null) {
                listener.onAdClick(AdController.this);
            }
        }

        @Override
        public void onStatusChanged(VideoAd ad) {
            if (!hasAd()) {
                return;
            }
        }
    };

    @Override
    public boolean isReady() {
        // Mirrors three of showAd's checks but not the initialization check.
        return hasAd() && !isExpired() && !VideoAdSession.isShowing();
    }

    @Override
    public void destroy() {
        // Listener is cleared first so the teardown below triggers no callbacks.
        listener = null;
        ad = null;
        AdLoadManager.getInstance().cancel(placementId, adLoadListener);
        if (session != null) {
            session.release();
        }
        disposeTimeout();
        AdSdk.getInstance().removeInitListener(initListener);
        handler.removeMessages(2);
        unregisterAppStateListener();
        // Cleared last so any init or load callback still in flight returns early.
        loading = false;
    }

    public final void startVideoActivity() {
        // The SDK context is replaced by the top activity when one is found, so the video launches
        // from the visible activity.
        Context context = AdSdk.getInstance().getContext();
        if (context == null) {
            notifyShowError(new SdkAdError(5003, "Sdk initialize error, context is null."));
            return;
        }

        // Get top activity if possible
        {
            Context topActivity = ActivityStack.getTopActivity();
            if (topActivity == null) {
                // Fall back to the app state monitor
                AppStateMonitor monitor = AdSdk.getInstance().getAppStateMonitor();
                if (monitor != null) {
                    topActivity = monitor.getCurrentActivity();
                }
            }
            if (topActivity != null) {
                context = topActivity;
            }
        }

        final AdData adData = this.ad.getAdData();
        // An ad with no VAST data cannot be shown: the caller gets a show error.
        if (adData.getVast() == null) {
            notifyShowError(SdkAdError.INVALID_AD);
            return;
        }

        // Use cached file path for video url
        final Media.VideoInfo videoInfo = ad.getVideoInfo();
        if (videoInfo != null) {
            String videoUrl = videoInfo.getUrl();
            String videoTitle = videoInfo.getTitle();

            // Check local cached video file
            File cachedVideo = DiskCache.get(context)
                    .getFile(videoUrl);
            if (cachedVideo != null) {
                Uri fileUri = Uri.fromFile(cachedVideo);
                Intent intent = RewardedVideoCacheActivity.createIntent(context, null, null, "sharp", videoUrl, fileUri.toString(), videoTitle, SdkConfig.get().rewardDuration, adData);
                if (intent != null) {
                    // Both flags are set before launch so VideoAdSession.isShowing blocks other
                    // shows and requestAd refuses to clear this ad.
                    ad.setShowing(true);
                    VideoAdSession.setShowing(true);

                    // destroy old session
                    if (session != null) {
                        // Only one session is kept at a time.
                        session.release();
                    }

                    session = new VideoAdSession(context, ad);
                    session.start();

                    EventTracker.track(new TrackEvent[]{new RewardVideoPlayEvent(true, adData.getTrackingId(), null, adData.getTrackingInfo())});
                    // Required when context is still the SDK context rather than an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                    return;
                }
            }

            // file not exists
            notifyShowError(SdkAdError.NO_FILL);
        } else {
            notifyShowError(SdkAdError.NO_FILL);
        }
    }

    public void notifyLoadSuccess() {
        if (listener != null) {
            listener.onAdLoadSuccess(AdController.this);
        }

        // Each notify method calls the listener first, then tracks a timing event only if a start
        // time was recorded.
        if (loadStartTime > 0L) {
            long duration = System.currentTimeMillis() - loadStartTime;
            LoadEvent.Result event = new LoadEvent.Result(true, 0, null, duration);
            EventTracker.track(new TrackEvent[]{new LoadEvent(placementId, event)});
        }
    }

    public void notifyLoadFailure(SdkAdError error) {
        if (listener != null) {
            listener.onAdLoadFailure(AdController.this, error);
        }

        if (loadStartTime > 0L) {
            long duration = System.currentTimeMillis() - loadStartTime;
            // A null error is tracked with code 0 and no message.
            int code = error != null ? error.getCode() : 0;
            String msg = error != null ? error.getMessage() : null;
            LoadEvent.Result event = new LoadEvent.Result(false, code, msg, duration);
            EventTracker.track(new TrackEvent[]{new LoadEvent(placementId, event)});
        }
    }

    public void notifyShown() {
        if (listener != null) {
            listener.onAdShowed(AdController.this);
        }

        if (showStartTime > 0L) {
            long duration = System.currentTimeMillis() - showStartTime;
            ShowEvent.Result event = new ShowEvent.Result(true, 0, null, duration);
            EventTracker.track(new TrackEvent[]{new ShowEvent(placementId, event)});
        }
    }

    public void notifyShowError(SdkAdError error) {
        if (listener != null) {
            listener.onAdShowError(AdController.this, error);
        }

        if (showStartTime > 0L) {
            long duration = System.currentTimeMillis() - showStartTime;
            int code = error != null ? error.getCode() : 0;
            String msg = error != null ? error.getMessage() : null;
            ShowEvent.Result event = new ShowEvent.Result(false, code, msg, duration);
            EventTracker.track(new TrackEvent[]{new ShowEvent(placementId, event)});
        }
    }
}
