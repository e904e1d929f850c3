package unnamed;

import kotlin.Result;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

/**
 * Waiting send that holds one element and the sender's continuation until a receiver takes the
 * element.
 */
public class ChannelSendElement<E> extends SendElementBase {
    public final E element;
    public final CancellableResumable<UnitValue> continuation;

    public ChannelSendElement(E element, CancellableResumable<? super UnitValue> continuation) {
        this.element = element;
        this.continuation = (CancellableResumable<UnitValue>) continuation;
    }

    /**
     * Expected to follow a non-null tryResumeSend, which produced the resume token.
     */
    @Override
    public void completeSend() {
        this.continuation.completeResume(ResumeTokens.RESUME_TOKEN);
    }

    @Override
    public E getElement() {
        return this.element;
    }

    @Override
    public void resumeSendClosed(ClosedMarker<?> closed) {
        Resumable<UnitValue> resumable = this.continuation;
        Result.Companion companion = Result.Companion;
        resumable.resumeWith(Result.constructor_impl(ResultFailures.createFailure(closed.getSendException())));
    }

    /**
     * Returns null if the continuation cannot be resumed; otherwise returns the resume token.
     */
    @Override
    public NamedSymbol tryResumeSend(LockFreeLinkedListNode.c prepareOp) {
        Object token;
        Object result;
        CancellableResumable<UnitValue> resumable = this.continuation;
        if (prepareOp != null) {
            token = prepareOp.c;
        } else {
            token = null;
        }
        result = resumable.tryResume(UnitValue.INSTANCE, token);
        if (result == null) {
            return null;
        }
        if (DebugFlags.assertionsEnabled() && !(result == ResumeTokens.RESUME_TOKEN)) {
            throw new AssertionError();
        }
        // d() is called only after a successful tryResume.
        if (prepareOp != null) {
            prepareOp.d();
        }
        return ResumeTokens.RESUME_TOKEN;
    }

    public String toString() {
        // Example output: ChannelSendElement@1a2b(hello).
        return DebugStrings.classSimpleName(this) + '@' + DebugStrings.hexAddress(this) + '(' + getElement() + ')';
    }
}
