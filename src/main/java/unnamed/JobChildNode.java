package unnamed;

/**
 * A node attached to a parent job. It always reports itself as active and has no node list of its
 * own.
 */
public abstract class JobChildNode extends JobHandlerBase implements DisposableNode, IncompleteState {

	public ParentJob job;

	public final ParentJob getJob() {
		return this.job;
	}

	public final void setJob(final ParentJob job) {
		this.job = job;
	}

	@Override
	public JobNodeList getNodeList() {
		return null;
	}

	@Override
	public void dispose() {
		// setJob must have been called first, or getJob() is null here.
		getJob().removeNode(this);
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public String toString() {
		return DebugNames.simpleClassName(this) + '@' + DebugNames.hexAddress(this) + "[job@" + DebugNames.hexAddress(getJob()) + ']';
	}

}
