/*
 * Implemented by a job so that a child node can detach itself through removeNode.
 */
package unnamed;

/**
 * The job a JobChildNode hangs on; dispose asks it to drop the node.
 */
public interface ParentJob {
    void removeNode(JobChildNode node);
}
