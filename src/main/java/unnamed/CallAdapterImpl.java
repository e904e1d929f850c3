/*
 * Adapts a Retrofit Call into an RxJava 2 type chosen by flags fixed at construction. adapt()
 * first picks enqueue-based or execute-based delivery. It can then wrap the stream to emit Result
 * objects or bare bodies, and applies the optional scheduler to subscription. Finally it converts
 * to Flowable, Single, Maybe or Completable, or returns the Observable itself.
 */
package unnamed;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;

public final class CallAdapterImpl<R> implements CallAdapter<R, Object> {
    public final Type responseType;
    public final Scheduler scheduler;
    public final boolean isAsync;
    public final boolean isResult;
    public final boolean isBody;
    public final boolean isFlowable;
    public final boolean isSingle;
    public final boolean isMaybe;
    public final boolean isCompletable;

    public CallAdapterImpl(Type responseType, Scheduler scheduler, boolean isAsync, boolean isResult, boolean isBody, boolean isFlowable, boolean isSingle, boolean isMaybe, boolean isCompletable) {
        this.responseType = responseType;
        this.scheduler = scheduler;
        this.isAsync = isAsync;
        this.isResult = isResult;
        this.isBody = isBody;
        this.isFlowable = isFlowable;
        this.isSingle = isSingle;
        this.isMaybe = isMaybe;
        this.isCompletable = isCompletable;
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    @Override
    public Object adapt(Call<R> call) {
        Observable observable;
        if (isAsync) {
            observable = new CallEnqueueObservable<>(call);
        } else {
            observable = new CallExecuteObservable<>(call);
        }
        // isResult takes precedence over isBody. With neither flag set, the stream emits whatever
        // the call observable emits.
        if (isResult) {
            observable = new ResultObservable<>(observable);
        } else if (isBody) {
            observable = new BodyObservable<>(observable);
        }

        // subscribeOn only changes where subscription happens. A null scheduler leaves it on the
        // subscriber's thread.
        if (scheduler != null) {
            observable = observable.subscribeOn(scheduler);
        }

        // The checks run in order, so the first true flag wins. LATEST keeps only the newest item
        // when downstream lags. Single errors unless exactly one item arrives, Maybe allows zero
        // or one, and Completable drops all items.
        if (isFlowable) {
            return observable.toFlowable(BackpressureStrategy.LATEST);
        }
        if (isSingle) {
            return observable.singleOrError();
        }
        if (isMaybe) {
            return observable.singleElement();
        }
        if (isCompletable) {
            return observable.ignoreElements();
        }
        // With no type flag set, the Observable is returned after passing through RxJava's
        // assembly hook.
        return RxJavaPlugins.onAssembly(observable);
    }
}
