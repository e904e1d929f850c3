/*
 * Wraps a Retrofit Call as an Observable that runs it asynchronously through enqueue.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Enqueues a copy of the call on subscribe and emits its response; disposing cancels it.
 */
public final class CallEnqueueObservable<T> extends Observable<Response<T>> {
    public final Call<T> originalCall;

    public CallEnqueueObservable(Call<T> originalCall) {
        this.originalCall = originalCall;
    }

    @Override
    protected void subscribeActual(Observer<? super Response<T>> observer) {
        // A Call can run only once, so every subscription clones it.
        Call<T> call = originalCall.clone();
        Observable.<Response<T>>create(emitter -> {
            emitter.setCancellable(call::cancel);
            // Any HTTP status arrives in onResponse and is emitted as it is, non-2xx included.
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> c, Response<T> response) {
                    emitter.onNext(response);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(Call<T> c, Throwable t) {
                    // Cancelling on dispose makes the call fail; tryOnError drops that error once
                    // the emitter is disposed instead of reporting it as undeliverable.
                    emitter.tryOnError(t);
                }
            });
        }).subscribe(observer);
    }
}
