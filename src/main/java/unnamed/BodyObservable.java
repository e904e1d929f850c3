/*
 * Turns an Observable of Retrofit responses into one of bodies, so non-2xx statuses reach onError
 * with the whole response.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.Observer;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Emits the body of a successful response; any other status fails with an HttpException.
 */
public final class BodyObservable<T> extends Observable<T> {
    public final Observable<Response<T>> upstream;

    public BodyObservable(Observable<Response<T>> upstream) {
        this.upstream = upstream;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        // Each response is judged on its own; the HttpException keeps the response, so its code
        // and error body stay readable.
        upstream.flatMap(response -> response.isSuccessful() ? Observable.just(response.body()) : Observable.<T>error(new HttpException(response))).subscribe(observer);
    }
}
