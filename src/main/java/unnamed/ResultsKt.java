package unnamed;

import kotlin.Result;

public final class ResultsKt {
    /**
     * Turns a raw state value into a Result; anything not a Failure counts as success. Stack-trace
     * recovery runs only in debug mode with a stack-frame completion.
     */
    public static final <T> Object toResultOrRethrow(Object $this$toResultOrRethrow, Continuation<? super T> completion) {
        if (!($this$toResultOrRethrow instanceof Failure)) {
            Result.Companion companion = Result.Companion;
            return Result.constructor_impl($this$toResultOrRethrow);
        }
        Result.Companion companion2 = Result.Companion;
        Throwable exception = ((Failure) $this$toResultOrRethrow).exception;
        if (!DebugMode.isEnabled() || !(completion instanceof CoroutineStackFrame)) {
            return Result.constructor_impl(ResultKt.createFailure(exception));
        }
        return Result.constructor_impl(ResultKt.createFailure(StackTraceRecovery.recoverStackTrace(exception, (CoroutineStackFrame) completion)));
    }

    /**
     * A success with a handler becomes CompletedWithHandler. A failure drops the handler and
     * becomes a Failure.
     */
    public static final <T> Object withCompletionHandler(Object $this$withCompletionHandler, Function1<? super Throwable, Unit> onCancellation) {
        Throwable exception$iv = Result.exceptionOrNull_impl($this$withCompletionHandler);
        if (exception$iv == null) {
            return onCancellation != null ? new CompletedWithHandler($this$withCompletionHandler, onCancellation) : $this$withCompletionHandler;
        }
        return new Failure(exception$iv, false, 2, null);
    }

    public static Object withCompletionHandler$default(Object value, Function1 onCancellation, int mask, Object handler) {
        // Bit 1 of mask means onCancellation was omitted.
        if ((mask & 1) != 0) {
            onCancellation = null;
        }
        return withCompletionHandler(value, onCancellation);
    }

    public static final <T> Object recoverStackTrace(Object $this$recoverStackTrace, CancellableContinuation<?> continuation) {
        Throwable exception = Result.exceptionOrNull_impl($this$recoverStackTrace);
        if (exception != null) {
            return new Failure(!DebugMode.isEnabled() || !(continuation instanceof CoroutineStackFrame) ? exception : StackTraceRecovery.recoverStackTrace(exception, (CoroutineStackFrame) continuation), false, 2, null);
        }
        // Successful values pass through unchanged.
        return $this$recoverStackTrace;
    }
}
