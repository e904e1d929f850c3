// Stand-in for AdFly's request callback (com.adfly.sdk is not served).
package unnamed;

public interface ResponseCallback<T> {
    void onFailure(int code, String message, String detail);

    void onSuccess(T result);
}
