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

    public interface UnitInfo {
        String[] getInteractives();

        String[] getPopupBanners();

        String[] getLandingPages();

        String[] getRewards();

        String[] getInterstitials();

        String[] getNatives();

        String[] getBanners();

        String[] getSplashs();
    }
}
