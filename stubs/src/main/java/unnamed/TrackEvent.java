// Stand-in for AdFly's tracking event base (com.adfly.sdk is not served): subclasses name the event;
// their fields are what Gson sends.
package unnamed;

public abstract class TrackEvent {
    public abstract String getEventName();

    public abstract String getEventType();
}
