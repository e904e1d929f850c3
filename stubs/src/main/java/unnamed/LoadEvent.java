// Stand-in for AdFly's ad load event (com.adfly.sdk is not served): placement and load result.
package unnamed;

public class LoadEvent extends TrackEvent {
    public final String placementId;
    public final Result result;

    public LoadEvent(String placementId, Result result) {
        this.placementId = placementId;
        this.result = result;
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
        public final boolean success;
        public final int code;
        public final String message;
        public final long duration;

        public Result(boolean success, int code, String message, long duration) {
            this.success = success;
            this.code = code;
            this.message = message;
            this.duration = duration;
        }
    }
}
