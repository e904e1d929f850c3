/*
 * Bootstraps an ad SDK around an AdFlyManager. configure() writes the SDK version and OS name into
 * the shared AdFlyState, then fetches the advertising ID on an io thread; back on the main thread
 * it marks the instance initialized and starts the manager's network. initNetwork() gives
 * AdNetwork a Settings object that reads the URL and request parameters from the manager's current
 * UnitConfig each time they are asked for. start() runs both, then ties manager.load() and
 * release() to the AdStarter's start and stop callbacks. The instance is also passed to the
 * manager as its InitializationListener: on onInitializationFinished it logs the unit info and
 * forwards the event to the caller's listener.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AdFlySdk implements InitializationListener {
    public final Application application;
    public final InitializationListener listener;

    /**
     * Set to true only on the main thread, after the advertising-ID fetch has emitted. Until then,
     * onStart and resumeIfInitialized leave the manager alone.
     */
    public boolean initialized = false;
    public final AdFlyManager manager;

    public AdFlySdk(Application application, SdkConfig config,
             InitializationListener listener) {
        this.application = application;
        this.listener = listener;

        // The manager gets this instance as its listener, so its finish event passes through
        // onInitializationFinished before it reaches the caller's listener.
        this.manager = new AdFlyManager(application, config, this);
    }

    /**
     * The signature is the hash of data followed directly by key, with no separator. For example,
     * data "a=1" and key "k" are hashed as "a=1k". buildUrl appends the result as the sign query
     * parameter.
     */
    public static String signUrl(String data, String key) {
        return hashParams(data, key);
    }

    public static String hashParams(String data, String key) {
        return Hashes.hash(data + key);
    }

    public static boolean isInitialized(AdFlySdk sdk) {
        return sdk.initialized;
    }

    public static AdFlyManager getManager(AdFlySdk sdk) {
        return sdk.manager;
    }

    public static Application getApplication(AdFlySdk sdk) {
        return sdk.application;
    }

    /**
     * The GAID line shows whatever AdFlyState holds at call time. fetchAdvertisingId sets that
     * value just before it calls this method.
     */
    public static void logBuildInfo(Context context) {
        StringBuilder buildInfo = new StringBuilder();
        buildInfo.append("[AdFly SDK]");
        buildInfo.append("\n");
        buildInfo.append("======Build Info======");
        buildInfo.append("\n");
        buildInfo.append("Version: ").append("0.16.0");
        buildInfo.append("\n");
        buildInfo.append("Time: ").append("2022-06-28 17:21:33");
        buildInfo.append("\n");
        buildInfo.append("Commit: ").append("dcd1aa4");
        buildInfo.append("\n");
        buildInfo.append("======Device Info======");
        buildInfo.append("\n");
        buildInfo.append("OS: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")");
        buildInfo.append("\n");
        buildInfo.append("Manufacturer: ").append(Build.MANUFACTURER);
        buildInfo.append("\n");
        buildInfo.append("Model: ").append(Build.MODEL);
        buildInfo.append("\n");
        buildInfo.append("GAID: ").append(AdFlyState.get().advertiserId);
        Log.i("AdFly", buildInfo.toString());
    }

    public static void fetchAdvertisingId(Context context, ObservableEmitter<Boolean> emitter) {
        // Seeds the shared state with the ID cached by an earlier run, or null if there is none.
        // Readers see that value until the lookup below overwrites it.
        AdFlyState.get().advertiserId = AdFlyPrefs.getString(context, "advertiser_id", null);

        // When no user ID is stored yet, the installation ID becomes the user ID. An existing user
        // ID is never replaced, and a null installation ID leaves the user ID empty.
        String userId = UserStore.getUserId(context);
        if (TextUtils.isEmpty(userId)) {
            String installationId = InstallationIdStore.getInstallationId(context);
            if (installationId != null) {
                UserStore.setUserId(context, installationId);
            }
        }

        AdvertisingIdClient.Info adInfo = null;
        // getAdvertisingIdInfo blocks, which is why configure runs this method on the io
        // scheduler. Any exception is printed and treated as having no ID.
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed lookup stores the empty string both in state and in preferences, replacing any
        // cached ID.
        String advertisingId = adInfo != null ? adInfo.getId() : "";
        AdFlyState.get().advertiserId = advertisingId;
        AdFlyPrefs.putString(context, "advertiser_id", advertisingId);

        logBuildInfo(context);

        // Emits a single TRUE and completes, which drives the one subscriber set up in configure.
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    /**
     * The initOk value is not read. SdkInitializer runs before the flag is set and the manager's
     * network starts after it, all on the main thread.
     */
    private void onInitialized(Boolean initOk) {
        SdkInitializer.initialize(application);
        initialized = true;
        manager.initNetwork();
    }

    /**
     * Logs the user ID and each non-null unit array from AdFlyState.unitInfo. When unitInfo is
     * null, only the section headers appear.
     */
    public static void logInitSuccess(Context context) {
        StringBuilder buildInfo = new StringBuilder();
        buildInfo.append("[AdFly SDK]");
        buildInfo.append("\n");
        buildInfo.append("========== INITIALIZATION SUCCESS ==========");
        buildInfo.append("\n");
        buildInfo.append("======User Info======");
        buildInfo.append("\n");
        buildInfo.append("UserId: ").append(UserStore.getUserId(context));
        buildInfo.append("\n");
        buildInfo.append("======Unit Info======");
        if (AdFlyState.get().unitInfo != null) {
            if (AdFlyState.get().unitInfo.getInteractives() != null) {
                buildInfo.append("\n");
                buildInfo.append("Interactives: ").append(Arrays.toString(AdFlyState.get().unitInfo.getInteractives()));
            }
            if (AdFlyState.get().unitInfo.getPopupBanners() != null) {
                buildInfo.append("\n");
                buildInfo.append("PopupBanners: ").append(Arrays.toString(AdFlyState.get().unitInfo.getPopupBanners()));
            }
            if (AdFlyState.get().unitInfo.getLandingPages() != null) {
                buildInfo.append("\n");
                buildInfo.append("LandingPages: ").append(Arrays.toString(AdFlyState.get().unitInfo.getLandingPages()));
            }
            if (AdFlyState.get().unitInfo.getRewards() != null) {
                buildInfo.append("\n");
                buildInfo.append("Rewards: ").append(Arrays.toString(AdFlyState.get().unitInfo.getRewards()));
            }
            if (AdFlyState.get().unitInfo.getInterstitials() != null) {
                buildInfo.append("\n");
                buildInfo.append("Interstitials: ").append(Arrays.toString(AdFlyState.get().unitInfo.getInterstitials()));
            }
            if (AdFlyState.get().unitInfo.getNatives() != null) {
                buildInfo.append("\n");
                buildInfo.append("Natives: ").append(Arrays.toString(AdFlyState.get().unitInfo.getNatives()));
            }
            if (AdFlyState.get().unitInfo.getBanners() != null) {
                buildInfo.append("\n");
                buildInfo.append("Banners: ").append(Arrays.toString(AdFlyState.get().unitInfo.getBanners()));
            }
            if (AdFlyState.get().unitInfo.getSplashs() != null) {
                buildInfo.append("\n");
                buildInfo.append("Splashs: ").append(Arrays.toString(AdFlyState.get().unitInfo.getSplashs()));
            }
        }
        Log.i("AdFly", buildInfo.toString());
    }

    @Override
    public void onInitializationFinished() {
        logInitSuccess(application);
        listener.onInitializationFinished();
    }

    /**
     * configure() returns as soon as the ID fetch is scheduled, so initNetwork() runs before
     * initialization finishes. An onStart that arrives that early skips loading.
     */
    public void start(AdStarter starter) {
        configure();
        initNetwork();
        starter.setCallback(new StartCallback() {
            @Override
            public void onStart() {
                // Loading needs both conditions: the manager's network starts only in
                // onInitialized, and a busy manager is not asked to load again.
                if (initialized && !manager.isBusy()) {
                    manager.load();
                }
            }

            @Override
            public void onStop() {
                manager.release();
            }
        });
    }

    public final void configure() {
        // Written synchronously, before the fetch is scheduled. For example, on Android 12 osName
        // becomes android_12.
        AdFlyState.get().sdkVersion = "0.16.0";
        AdFlyState.get().osName = "android" + "_" + Build.VERSION.RELEASE;
        Context context = application.getApplicationContext();
        // subscribeOn moves the blocking fetch onto the io pool, and observeOn delivers its single
        // item to onInitialized on the main thread.
        Observable.create((ObservableEmitter<Boolean> emitter) -> fetchAdvertisingId(context, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onInitialized(result));
    }

    public final void initNetwork() {
        AdNetwork.init(application, new AdNetwork.Settings() {
            @Override
            public String getSessionId() {
                return AppInfo.get().getSessionId();
            }

            @Override
            public String buildUrl(String data) {
                // Reads the latest UnitConfig on every call, so the method returns null until the
                // manager holds a config with a nested Config.
                UnitConfig config = manager.getConfig();
                Config cfg;
                if (config == null || (cfg = config.getConfig()) == null) {
                    return null;
                }
                String protocol = cfg.getProtocol();
                String host = cfg.getHost();
                String file = cfg.getFile();
                String signKey = cfg.getSignKey();
                // A non-null host from the resolver's current entry overrides the configured host.
                String hostFromResolver = HostResolver.instance().current().host();
                host = hostFromResolver != null ? hostFromResolver : host;
                // All four parts must be non-empty. The sign key is checked even when data is null
                // and no signature will be added.
                if (TextUtils.isEmpty(protocol) ||
                        TextUtils.isEmpty(host) ||
                        TextUtils.isEmpty(file) ||
                        TextUtils.isEmpty(signKey)) {
                    return null;
                }
                String url = null;
                try {
                    // new URL throws for an unknown protocol. The catch then leaves url null, and
                    // the method returns null.
                    url = new URL(protocol, host, file).toString();
                } catch (Exception e) {
                }
                if (url == null) {
                    return null;
                }
                // With data, the result is the URL plus ?sign= and the hash of data followed by
                // the sign key. With null data, the bare URL is returned.
                return data != null ? url + "?sign=" + signUrl(data, signKey) : url;
            }

            @Override
            public boolean accept(AdEvent event) {
                // Every event is accepted; nothing is filtered here.
                return true;
            }

            @Override
            public Map<String, Object> getParams() {
                // Builds a new map on every call. key is added only when the nested Config exists,
                // and publisherName only when a UnitConfig exists. The Nonces.random(6) value, the
                // time in milliseconds and the stored user ID are always added.
                Map<String, Object> params = new HashMap<>();
                UnitConfig config = manager.getConfig();
                if (config != null) {
                    if (config.getConfig() != null) {
                        params.put("key", config.getConfig().getSecret());
                    }
                    params.put("publisherName", config.getPublisherName());
                }
                params.put("noce", Nonces.random(6));
                params.put("requestMs", System.currentTimeMillis()); // in ms
                params.put("uid", UserStore.getUserId(application));
                return params;
            }

            @Override
            public Map<String, String> getHeaders(String data) {
                return null;
            }
        });
    }

    /**
     * Does nothing before initialization; afterwards it asks the manager to refresh.
     */
    public void resumeIfInitialized() {
        if (initialized) {
            manager.refresh();
        }
    }
}
