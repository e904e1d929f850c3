/*
 * Wraps a continuation as a scope coroutine whose context carries an UndispatchedMarker, and keeps
 * thread-context state for each thread. When the caller's context has no CoroutineDispatcher, the
 * constructor saves the thread-context state in a ThreadLocal. afterResume restores and clears
 * that saved state first. It then resumes the wrapped continuation under that continuation's own
 * context and restores the previous thread context afterwards.
 */
package unnamed;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CompletionStateKt;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.UndispatchedCoroutine;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.ThreadContextKt;

public final class ContextPreservingContinuation<T> extends ScopeCoroutine<T> {
    public ThreadLocal<Pair<CoroutineContext, Object>> threadLocalContext = new ThreadLocal<>();

    public ContextPreservingContinuation(CoroutineContext coroutineContext, Continuation<? super T> continuation) {
        // The marker is added only when it is missing, so a context that already has one is used
        // as it is.
        super(coroutineContext.get(UndispatchedMarker.INSTANCE) == null ? coroutineContext.plus(UndispatchedMarker.INSTANCE) : coroutineContext, continuation);
        // Without a dispatcher the thread context is kept here and restored when resuming.
        if (!(continuation.getContext().get(ContinuationInterceptor.Key) instanceof CoroutineDispatcher)) {
            // Updating and then at once restoring produces the state token without leaving the
            // thread context changed; that token is what gets saved.
            Object state = ThreadContextKt.updateThreadContext(coroutineContext, null);
            ThreadContextKt.restoreThreadContext(coroutineContext, state);
            setThreadLocal(coroutineContext, state);
        }
    }

    /**
     * Returns whether the current thread had saved state; once it is cleared, afterResume has
     * nothing to restore.
     */
    public final boolean clearThreadLocal() {
        if (this.threadLocalContext.get() == null) {
            return false;
        }
        this.threadLocalContext.set(null);
        return true;
    }

    public final void setThreadLocal(CoroutineContext coroutineContext, Object state) {
        this.threadLocalContext.set(TuplesKt.to(coroutineContext, state));
    }

    @Override
    public void afterResume(Object state) {
        Pair<CoroutineContext, Object> pair = this.threadLocalContext.get();
        UndispatchedCoroutine<?> undispatched = null;
        if (pair != null) {
            ThreadContextKt.restoreThreadContext(pair.component1(), pair.component2());
            // Cleared after restoring, so a later resume on this thread cannot restore stale
            // state.
            this.threadLocalContext.set(null);
        }
        Object result = CompletionStateKt.recoverResult(state, this.uCont);
        Continuation<T> continuation = this.uCont;
        CoroutineContext context = continuation.getContext();
        Object oldState = ThreadContextKt.updateThreadContext(context, null);
        // NO_THREAD_ELEMENTS means the context installs nothing, so there is no undispatched
        // completion to update.
        if (oldState != ThreadContextKt.NO_THREAD_ELEMENTS) {
            undispatched = CoroutineContextKt.updateUndispatchedCompletion(continuation, context, oldState);
        }
        try {
            this.uCont.resumeWith(result);
        } finally {
            // Runs in finally, so the context is restored even if resumeWith throws; it is skipped
            // when clearThreadContext on the undispatched completion returns false.
            if (undispatched == null || undispatched.clearThreadContext()) {
                ThreadContextKt.restoreThreadContext(context, oldState);
            }
        }
    }
}
