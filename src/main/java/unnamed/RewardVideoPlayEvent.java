/*
 * A tracking event for rewarded video plays, reported under a fixed event name and type. Its four
 * fields are set once in the constructor and serialize under the names given in their
 * SerializedName annotations.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class RewardVideoPlayEvent extends TrackEvent {

    @SerializedName("cached")
    private boolean cached;

    @SerializedName("source")
    private String source;

    @SerializedName("place")
    private String place;

    @SerializedName("sid")
    private String sid;

    public RewardVideoPlayEvent(boolean cached, String source, String place, String sid) {
        this.cached = cached;
        this.source = source;
        this.place = place;
        this.sid = sid;
    }

    @Override
    public String getEventName() {
        return "rewardVideoPlay";
    }

    @Override
    public String getEventType() {
        return "adflysdk_rewarded_video";
    }
}
