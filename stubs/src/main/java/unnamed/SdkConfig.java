// Stand-in for AdFly's config (com.adfly.sdk is not served): the init settings handed to AdFlySdk, and
// the current remote config, which has no video settings without an ad server.
package unnamed;

public class SdkConfig {
    private static final SdkConfig CURRENT = new SdkConfig();

    public RemoteConfig.Video video;
    public int rewardDuration;

    public static SdkConfig get() {
        return CURRENT;
    }
}
