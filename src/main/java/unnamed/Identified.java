/*
 * Adds a string identifier to types that are also Versioned and Keyed.
 */
package unnamed;

public interface Identified<T> extends Versioned, Keyed {
    String getId();
}
