// Stand-in for AdFly's ad load event (com.adfly.sdk is not served): events are not sent, so it keeps nothing.
package unnamed;

public class LoadEvent extends TrackEvent {
    public LoadEvent(String placementId, Result result) {
    }

    @Override
    public String getEventName() {
        return "load";
    }

    @Override
    public String getEventType() {
        return "adflysdk_rewarded_video";
    }

    public static class Result {
        public Result(boolean success, int code, String message, long duration) {
        }
    }
}
