package unnamed;

/**
 * Tag for objects looked up by a key.
 */
public interface Keyed {
}
