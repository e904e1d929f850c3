/*
 * Blocking counterpart of CallEnqueueObservable: execute runs on whatever thread subscribes, so
 * the subscriber chooses it with subscribeOn.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.Observer;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs a copy of the call synchronously on subscribe and emits its response; disposing cancels it.
 */
public final class CallExecuteObservable<T> extends Observable<Response<T>> {
    public final Call<T> originalCall;

    public CallExecuteObservable(Call<T> originalCall) {
        this.originalCall = originalCall;
    }

    @Override
    protected void subscribeActual(Observer<? super Response<T>> observer) {
        Call<T> call = originalCall.clone();
        // Cloned per subscription; disposing cancels the clone, which ends a blocked execute.
        Observable.fromCallable(call::execute).doOnDispose(call::cancel).subscribe(observer);
    }
}
