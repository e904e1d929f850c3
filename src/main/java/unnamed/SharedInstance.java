package unnamed;

/**
 * Type of the object SharedHolder keeps.
 */
public interface SharedInstance {
}
