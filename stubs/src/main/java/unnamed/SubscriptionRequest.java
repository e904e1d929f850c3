// Stand-in for AdFly's Rx-backed image load (com.adfly.sdk is not served): cancel disposes the subscription.
package unnamed;

import io.reactivex.disposables.Disposable;

public class SubscriptionRequest implements ImageRequest {
    private final Disposable disposable;

    public SubscriptionRequest(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void cancel() {
        disposable.dispose();
    }
}
