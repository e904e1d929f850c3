package unnamed;

/**
 * Tag for handles tied to a job's lifetime.
 */
public interface JobHandle {
}
