/*
 * Represents a pending send on a channel: it holds the element a suspended sender is offering,
 * together with that sender's continuation. A receiver reads the element through getPollResult and
 * calls tryResumeSend to claim the sender. If that succeeds, completeResumeSend lets the sender
 * continue. If the channel is closed, resumeSendClosed resumes the sender with the close exception
 * instead.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImplKt;
import kotlinx.coroutines.DebugKt;
import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.channels.Closed;
import kotlinx.coroutines.channels.Send;
import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Symbol;

public class ChannelSendElement<E> extends Send {
    public final E element;
    public final CancellableContinuation<Unit> continuation;

    /**
     * Narrows the continuation with an unchecked cast to CancellableContinuation of Unit.
     */
    public ChannelSendElement(E element, CancellableContinuation<? super Unit> continuation) {
        this.element = element;
        this.continuation = (CancellableContinuation<Unit>) continuation;
    }

    @Override
    public void completeResumeSend() {
        this.continuation.completeResume(CancellableContinuationImplKt.RESUME_TOKEN);
    }

    @Override
    public E getPollResult() {
        return this.element;
    }

    @Override
    public void resumeSendClosed(Closed<?> closed) {
        this.continuation.resumeWith(ResultKt.createFailure(closed.getSendException()));
    }

    @Override
    public Symbol tryResumeSend(LockFreeLinkedListNode.PrepareOp prepareOp) {
        Object token;
        Object result;
        if (prepareOp != null) {
            // The prepare operation's descriptor serves as the idempotency token for tryResume.
            token = prepareOp.desc;
        } else {
            token = null;
        }
        result = this.continuation.tryResume(Unit.INSTANCE, token);
        if (result == null) {
            // A null result means the continuation could not be resumed, so the receiver must not
            // take this element.
            return null;
        }
        if (DebugKt.getASSERTIONS_ENABLED() && !(result == CancellableContinuationImplKt.RESUME_TOKEN)) {
            throw new AssertionError();
        }
        // finishPrepare() is called only after a successful tryResume.
        if (prepareOp != null) {
            prepareOp.finishPrepare();
        }
        return CancellableContinuationImplKt.RESUME_TOKEN;
    }

    public String toString() {
        return DebugStringsKt.getClassSimpleName(this) + '@' + DebugStringsKt.getHexAddress(this) + '(' + getPollResult() + ')';
    }
}
