// Stand-in for AdFly's tracking-url reporter (com.adfly.sdk is not served): tracking urls are not sent.
package unnamed;

public class TrackingReporter {
    private static final TrackingReporter INSTANCE = new TrackingReporter();

    public static TrackingReporter getInstance() {
        return INSTANCE;
    }

    public void track(String[] urls) {
    }
}
