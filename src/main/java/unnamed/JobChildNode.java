/*
 * A completion-handler node tied to a ParentJob through its job field. setJob must be called
 * before dispose or toString, because both read the job. The node always reports itself as active
 * and has no node list.
 */
package unnamed;

import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.NodeList;

public abstract class JobChildNode extends CompletionHandlerBase implements DisposableHandle, Incomplete {

	public ParentJob job;

	public final ParentJob getJob() {
		return this.job;
	}

	public final void setJob(final ParentJob job) {
		this.job = job;
	}

	@Override
	public NodeList getList() {
		return null;
	}

	@Override
	public void dispose() {
		getJob().removeNode(this);
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public String toString() {
		return DebugStringsKt.getClassSimpleName(this) + '@' + DebugStringsKt.getHexAddress(this) + "[job@" + DebugStringsKt.getHexAddress(getJob()) + ']';
	}

}
