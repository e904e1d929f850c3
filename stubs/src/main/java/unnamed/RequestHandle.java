// Stand-in for the handle AdFly's HTTP client returns (com.adfly.sdk is not served).
package unnamed;

public class RequestHandle extends DataRequest {
}
