package unnamed;

/**
 * Tag for objects that carry a version.
 */
public interface Versioned {
}
