/*
 * Two-method listener: one method receives a result and the other signals completion.
 */
package unnamed;

public interface Callback<T> {
    void onComplete();

    void onResult(T result);
}
