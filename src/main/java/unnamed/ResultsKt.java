/*
 * Converts between kotlin.Result values and the state objects that kotlinx.coroutines stores for
 * completed continuations. Failures become CompletedExceptionally and back again. Stack-trace
 * recovery happens only when debug recovery is on and the continuation is a CoroutineStackFrame.
 * Successes pass through unchanged, or are wrapped in CompletedWithCancellation when a
 * cancellation handler is present.
 */
package unnamed;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CompletedWithCancellation;
import kotlinx.coroutines.DebugKt;
import kotlinx.coroutines.internal.StackTraceRecoveryKt;

public final class ResultsKt {
    /**
     * Turns a raw state value into a Result; anything not CompletedExceptionally counts as success. Stack-trace
     * recovery runs only in debug mode with a stack-frame completion.
     */
    public static final <T> Object recoverResult(Object state, Continuation<? super T> completion) {
        if (!(state instanceof CompletedExceptionally)) {
            return state;
        }
        Throwable exception = ((CompletedExceptionally) state).cause;
        if (!DebugKt.getRECOVER_STACK_TRACES() || !(completion instanceof CoroutineStackFrame)) {
            // createFailure returns the boxed failure as Object, which is why the method returns
            // Object rather than T.
            return ResultKt.createFailure(exception);
        }
        return ResultKt.createFailure(StackTraceRecoveryKt.recoverStackTrace(exception, completion));
    }

    /**
     * A success with a handler becomes CompletedWithCancellation. A failure drops the handler and
     * becomes CompletedExceptionally.
     */
    public static final <T> Object withCompletionHandler(Object result, Function1<? super Throwable, Unit> onCancellation) {
        Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (exception == null) {
            return onCancellation != null ? new CompletedWithCancellation(result, onCancellation) : result;
        }
        // The false flag marks the exception as not yet handled.
        return new CompletedExceptionally(exception, false);
    }

    /**
     * Bit 1 of mask means the handler was omitted, so null is used. The handler parameter of this
     * method is never read.
     */
    public static Object withCompletionHandler$default(Object value, Function1 onCancellation, int mask, Object handler) {
        if ((mask & 1) != 0) {
            onCancellation = null;
        }
        return withCompletionHandler(value, onCancellation);
    }

    /**
     * A failure becomes an unhandled CompletedExceptionally, with its trace recovered only under
     * the same debug and stack-frame conditions as recoverResult. A success is returned unchanged.
     */
    public static final <T> Object recoverStackTrace(Object result, CancellableContinuation<?> continuation) {
        Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (exception != null) {
            return new CompletedExceptionally(!DebugKt.getRECOVER_STACK_TRACES() || !(continuation instanceof CoroutineStackFrame) ? exception : StackTraceRecoveryKt.recoverStackTrace(exception, continuation), false);
        }
        return result;
    }
}
