/*
 * Static gates read before an ad is shown: isAdsEnabled follows AppConfig, isAdsAllowed requires a
 * network connection and isPremium is always false. Pacing rests on lastAdShownAt, set by
 * markAdShown and cleared by resetSession.
 */
package unnamed;

import xyz.valroto.animefree.utils.AppConfig;

/**
 * Ad gates and pacing. The time of the last shown ad counts within one player session: resetSession
 * (opening, leaving or switching the player) forgets it.
 */
public final class AdsPrefs {
    private static long lastAdShownAt;

    public static void resetSession() {
        lastAdShownAt = 0L;
    }

    public static long timeSinceLastAd() {
        // After resetSession this returns the whole current epoch time, so any pacing limit is
        // passed at once.
        return System.currentTimeMillis() - lastAdShownAt;
    }

    public static void markAdShown() {
        lastAdShownAt = System.currentTimeMillis();
    }

    /**
     * The app has no purchase, so nobody is premium.
     */
    public static boolean isPremium() {
        return false;
    }

    public static boolean isAdsEnabled() {
        return AppConfig.isAdsEnabled();
    }

    /**
     * Ads load only online.
     */
    public static boolean isAdsAllowed() {
        return NetworkUtils.isConnected();
    }
}
