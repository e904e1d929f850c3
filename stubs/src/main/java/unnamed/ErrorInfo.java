// Stand-in for AdFly's error interface (com.adfly.sdk is not served).
package unnamed;

public interface ErrorInfo {
    int getCode();

    String getMessage();
}
