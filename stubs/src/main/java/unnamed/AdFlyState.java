// Stand-in for AdFly's shared state (com.adfly.sdk is not served): ids and versions, and the ad units
// (none without an ad server).
package unnamed;

public class AdFlyState {
    private static final AdFlyState INSTANCE = new AdFlyState();

    public String advertiserId;
    public String sdkVersion;
    public String osName;
    public UnitInfo unitInfo;

    public static AdFlyState get() {
        return INSTANCE;
    }

    public static class UnitInfo {
        public String[] interactives, popupBanners, landingPages, rewards, interstitials, natives, banners, splashs;

        public String[] getInteractives() {
            return interactives;
        }

        public String[] getPopupBanners() {
            return popupBanners;
        }

        public String[] getLandingPages() {
            return landingPages;
        }

        public String[] getRewards() {
            return rewards;
        }

        public String[] getInterstitials() {
            return interstitials;
        }

        public String[] getNatives() {
            return natives;
        }

        public String[] getBanners() {
            return banners;
        }

        public String[] getSplashs() {
            return splashs;
        }
    }
}
