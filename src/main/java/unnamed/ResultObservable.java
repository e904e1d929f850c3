/*
 * Adapts a stream of Retrofit Responses into Results, so subscribers handle failures as items.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.Observer;

import retrofit2.Response;
import retrofit2.adapter.rxjava2.Result;

/**
 * Wraps each response, and a failure, in a Result, so the stream itself never errors.
 */
public final class ResultObservable<T> extends Observable<Result<T>> {
    public final Observable<Response<T>> upstream;

    public ResultObservable(Observable<Response<T>> upstream) {
        this.upstream = upstream;
    }

    @Override
    protected void subscribeActual(Observer<? super Result<T>> observer) {
        // An upstream error becomes one final Result.error item, after which the stream completes.
        upstream.map(Result::response).onErrorReturn(Result::error).subscribe(observer);
    }
}
