// Stand-in for AdFly's ad show event (com.adfly.sdk is not served): same shape as LoadEvent.
package unnamed;

public class ShowEvent extends LoadEvent {
    public ShowEvent(String placementId, Result result) {
        super(placementId, result);
    }
}
