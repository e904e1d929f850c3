// Stand-in for AdFly's event tracker (com.adfly.sdk is not served): events are not sent.
package unnamed;

public class EventTracker {
    public static void track(TrackEvent[] events) {
    }
}
