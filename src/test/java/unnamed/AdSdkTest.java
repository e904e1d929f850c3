/*
 * Robolectric tests for the ad SDK classes the app uses, with StubServer started once before any
 * test runs. Objects driven by callbacks record what they report into the shared events list, and
 * each test compares that list with the exact expected sequence. Work finished on the main looper
 * is driven by idling the looper once; background work that posts back is awaited by polling with
 * await.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import org.robolectric.RuntimeEnvironment;

import com.adfly.sdk.interactive.InteractiveAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import xyz.valroto.animefree.ads.BannerView;
import xyz.valroto.animefree.ads.BannerWrapper;
import xyz.valroto.animefree.ads.NativeAdView;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh list for each test, since JUnit creates a new instance for each test method.
     */
    private final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of about 10 ms each, roughly five seconds, before the final check.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more so that a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Each callback appends one fixed-format line; failures add the error code, and show errors
     * also add the message.
     */
    private AdListener recorder() {
        return new AdListener() {
            public void onAdLoadSuccess(AdController ad) { events.add("loaded"); }
            public void onAdLoadFailure(AdController ad, SdkAdError e) { events.add("loadFailed " + e.getCode()); }
            public void onAdShowed(AdController ad) { events.add("showed"); }
            public void onAdShowError(AdController ad, SdkAdError e) { events.add("showError " + e.getCode() + " " + e.getMessage()); }
            public void onAdClosed(AdController ad) { events.add("closed"); }
            public void onAdClick(AdController ad) { events.add("click"); }
        };
    }

    @Test
    public void adControllerGetsNoFillAndRefusesToShow() {
        AdController controller = new AdController("rewarded-1");
        controller.setListener(recorder());
        controller.loadAd();
        // Loading has begun synchronously and recorded its start time.
        assertTrue(controller.isLoading() && controller.loadStartTime > 0);
        // One pass of the main looper delivers the failed load.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.isLoading() || controller.isReady() || controller.hasAd());
        controller.show();
        controller.destroy();
        // The failed load reports 5003, the code that AdError.NO_FILL prints. show() on an
        // unloaded controller reports the same code with its own message, and destroy adds
        // nothing.
        assertEquals(List.of("loadFailed 5003", "showError 5003 Ad is not loaded."), events);
    }

    @Test
    public void playerAdPathNeverHoldsUpPlay() {
        // getInstance hands out one manager per app, as the assertSame at the end checks.
        InterstitialAdManager manager = InterstitialAdManager.getInstance(app);
        manager.setListener(new AdManager.Listener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdFailed() { events.add("failed"); }
            public void onAdShowed() { events.add("showed"); }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdClosed() { events.add("closed"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isLoaded());
        manager.show();
        // Two failures, one after idling and one from show() on an unloaded manager, and no showed
        // or closed event.
        assertEquals(List.of("failed", "failed"), events);
        assertSame(manager, InterstitialAdManager.getInstance(app));

        // After resetSession the last ad counts as more than five minutes ago; markAdShown brings
        // that time back under five minutes.
        AdsPrefs.resetSession();
        assertTrue(AdsPrefs.timeSinceLastAd() > 5 * 60_000L);
        AdsPrefs.markAdShown();
        assertTrue(AdsPrefs.timeSinceLastAd() < 5 * 60_000L);
    }

    @Test
    public void bannersFailQuietlyAndHide() {
        BannerWrapper.Listener listener = new BannerWrapper.Listener() {
            public void onBannerLoaded() { events.add("loaded"); }
            public void onBannerFailed() { events.add("failed"); }
            public void onBannerShown() { events.add("shown"); }
            public void onBannerClick() { events.add("click"); }
        };
        // Only the PangleBanner has the listener, so the single "failed" comes from it. BannerView
        // and NativeAdView are checked through their visibility instead.
        new PangleBanner(app, listener, "unit-1", BannerWrapper.BannerSize.SMALL).load(new RelativeLayout(app));
        BannerView banner = new BannerView(app);
        banner.setSize(BannerWrapper.BannerSize.LARGE);
        banner.load("unit-2");
        banner.show();
        NativeAdView nativeAd = new NativeAdView(app);
        nativeAd.setConfigBannerWhenNativeFail("unit-3");
        nativeAd.load();
        // The banner is still visible before the looper runs, then hidden once its failure is
        // delivered.
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed"), events);
        assertEquals(View.GONE, banner.getVisibility());
        // The native view hides too, even with a fallback banner unit configured.
        assertEquals(View.GONE, nativeAd.getVisibility());
        banner.destroy();
    }

    @Test
    public void adFlySdkInitialises() throws Exception {
        // The callback passed to the constructor marks completion; start finishes in the
        // background, hence await.
        AdFlySdk sdk = new AdFlySdk(app, new SdkConfig(), () -> events.add("initialized"));
        sdk.start(new AdStarter());
        await(() -> events.contains("initialized"));
        assertTrue(AdFlySdk.isInitialized(sdk));
        // The user id is expected to equal the installation id.
        assertEquals(InstallationIdStore.getInstallationId(app), UserStore.getUserId(app));
        // Under Robolectric no advertiser id is set, and the settings give no URL for this query.
        assertEquals("", AdFlyState.get().advertiserId);
        assertNull(AdNetwork.settings.buildUrl("a=1"));
        // The key goes after the data: md5("a=1k").
        assertEquals("5d556d13ab424b169b8d899f230413fe", AdFlySdk.signUrl("a=1", "k"));
    }

    @Test
    public void initRequestGoesToTheAdFlyServer() throws Exception {
        // A one-slot array lets the anonymous callback hand the result back to the test.
        InitResponse[] answer = new InitResponse[1];
        AdflyInitializerKt.initSdk("key-1", "secret", "device-1", new ResponseCallback<InitResponse>() {
            public void onFailure(int code, String message, String detail) { events.add("failed " + code); }
            public void onSuccess(InitResponse result) { answer[0] = result; }
        });
        // Waits for either outcome; a code of 0 in the returned JSON is what counts as success.
        await(() -> answer[0] != null || !events.isEmpty());
        assertEquals(0, answer[0].json.getInt("code"));
    }

    @Test
    public void interactivePresenterLoadsIconThroughFetchAndDiskCache() throws Exception {
        InteractiveAdView view = new InteractiveAdView(app);
        InteractiveAdPresenter presenter = new InteractiveAdPresenter(view);
        view.setController(presenter);
        // Loaded twice with the same placement; the test only needs an icon to end up shown and
        // the close view to be visible.
        view.loadAd(true, "adfly-interactive-1");
        view.loadAd(true, "adfly-interactive-1");
        await(() -> view.getIconView().getDrawable() != null);
        assertEquals(View.VISIBLE, view.getCloseView().getVisibility());
        String iconUrl = presenter.data.getIconUrl();
        assertTrue(iconUrl.endsWith("/api.adfly.global/icon.png"));
        // The fetched icon must also have been written to DiskCache under its URL.
        assertTrue(DiskCache.get(app).getFile(iconUrl).length() > 0);

        Drawable[] cached = new Drawable[1];
        Callback<Drawable> callback = new Callback<Drawable>() {
            public void onComplete() { }
            public void onResult(Drawable result) { cached[0] = result; }
        };
        // A second load of the same URL through ImageLoader must pass a drawable to the listener.
        ImageLoader.with(app).load(iconUrl).listener(callback).into(new android.widget.ImageView(app));
        await(() -> cached[0] != null);

        // Tapping close hides the view; destroy then releases the icon and clears the presenter's
        // data.
        view.getCloseView().performClick();
        assertEquals(View.GONE, view.getVisibility());
        view.destroy();
        assertTrue(view.isDestroyed());
        assertNull(view.getIconView().getDrawable());
        assertNull(presenter.data);
    }

    @Test
    public void taskQueueKeepsOneTaskPerKey() {
        // a and c share key "k", so enqueuing c replaces a. The queue keeps b, then c, in enqueue
        // order.
        ExpiringValues a = task("k", "p1"), b = task("j", "p2"), c = task("k", "p3");
        TaskQueue queue = new TaskQueue();
        queue.enqueue(a);
        queue.enqueue(b);
        queue.enqueue(c);
        assertEquals(List.of(b, c), queue.snapshot());
        // removeTask must match both placement and key: a is gone, so "p1" finds nothing, while
        // "p3" removes c.
        assertNull(queue.removeTask("p1", "k"));
        assertSame(c, queue.removeTask("p3", "k"));
        assertTrue(queue.remove(b));
        assertEquals(0, queue.size());
        // An expiry of 1 counts as expired and 0 as not expired.
        c.expiry = 1;
        assertTrue(c.isExpired());
        c.expiry = 0;
        assertFalse(c.isExpired());
    }

    /**
     * Builds a task with one key and a single placement value.
     */
    private static ExpiringValues task(String key, String placement) {
        ExpiringValues task = new ExpiringValues();
        task.key = key;
        task.values = new String[]{placement};
        return task;
    }

    @Test
    public void memoryLogBufferFlushesAndMovesEntries() {
        MemoryLogBuffer logs = new MemoryLogBuffer();
        // Flushing an empty buffer reports false.
        assertFalse(logs.flushBuffer());
        logs.appendLog(3, "a");
        logs.appendLog(3, "b");
        assertTrue(logs.flushBuffer());
        String key = logs.listActiveKeys().get(0);
        // A flush stores the buffered lines, joined by newlines, under a new active key.
        assertEquals("a\nb", logs.activeEntries.get(key));
        assertTrue(logs.disableEntry(key));
        assertEquals("a\nb", logs.getDisabledEntry(key));
        // A disabled entry can't be removed until it is enabled again.
        assertFalse(logs.removeEntry(key));
        assertTrue(logs.enableEntry(key));
        assertTrue(logs.removeEntry(key));

        // Takes a snapshot of the counter, because uploadRequests is static and shared across
        // tests.
        int uploads = LogUploader.uploadRequests;
        // After an entry of 10241 characters, appending "c" must leave exactly one more upload
        // request and only "c" in the buffer.
        logs.appendLog(3, new String(new char[10241]));
        logs.appendLog(3, "c");
        assertEquals(uploads + 1, LogUploader.uploadRequests);
        assertEquals("c", logs.buffer.toString());
    }

    @Test
    public void customHostResolverMapsHosts() {
        CustomHostResolver resolver = new CustomHostResolver();
        // With no host map set, no URL is mapped.
        assertNull(resolver.getHostForUrl("https://api.adfly.global/x"));
        Map<String, String> hosts = new HashMap<>();
        hosts.put("easylog", "log.example.com");
        hosts.put("api.adfly.global", "api2.example.com");
        // This value starts with a dot, and the lookup for its host gives null.
        hosts.put("bad.example.com", ".example.com");
        resolver.hosts = hosts;
        // The "easylog" key supplies the log host, and other keys match the URL's host. Unknown
        // hosts and unparsable URLs give null.
        assertEquals("log.example.com", resolver.getEasylogHost());
        assertEquals("api2.example.com", resolver.getHostForUrl("https://api.adfly.global/x"));
        assertNull(resolver.getHostForUrl("https://bad.example.com/x"));
        assertNull(resolver.getHostForUrl("https://other.example.com/x"));
        assertNull(resolver.getHostForUrl("not a url"));
        // With publisherId set to 0, every lookup returns null; the finally block puts it back to
        // null for the other tests.
        AdSdk.getInstance().publisherId = 0;
        try {
            assertNull(resolver.getEasylogHost());
            assertNull(resolver.getHostForUrl("https://api.adfly.global/x"));
        } finally {
            AdSdk.getInstance().publisherId = null;
        }
    }

    @Test
    public void volumeObserverReportsTheVolumeRatio() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Integer division, so the first expected ratio is (max / 2) / max; for example, a maximum
        // of 15 gives 7/15.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        List<Float> volumes = new ArrayList<>();
        VolumeObserver observer = new VolumeObserver(new Handler(Looper.getMainLooper()), app, new VolumeCalculator(), volumes::add);
        observer.register();
        // onChange is called directly after each volume change, and each call reports the current
        // volume divided by the maximum.
        observer.onChange(false);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        observer.onChange(false);
        observer.unregister();
        assertEquals(List.of((float) (max / 2) / max, 1f), volumes);
    }

    @Test
    public void smallSdkPieces() throws Exception {
        // toString joins the code and the message.
        assertEquals("code: 5003, message: Not fill", AdError.NO_FILL.toString());

        ExecutorService executor = ExecutorProvider.getExecutor();
        // The same executor comes back until it is shut down; after that a new, live one is
        // returned.
        assertSame(executor, ExecutorProvider.getExecutor());
        executor.shutdown();
        assertFalse(ExecutorProvider.getExecutor().isShutdown());
        // The provider's scheduler also works as an Rx subscribeOn target.
        assertEquals("x", io.reactivex.Observable.just("x").subscribeOn(ExecutorProvider.getScheduler()).blockingFirst());

        // The installation id stays the same across calls.
        assertEquals(InstallationIdStore.getInstallationId(app), InstallationIdStore.getInstallationId(app));
        Transition transition = new Transition(() -> new JSONObject().put("s", 1), null);
        // The supplier's JSON is wrapped under "from", and the null second argument adds nothing.
        assertEquals("{\"from\":{\"s\":1}}", transition.toString());
    }
}
