package unnamed;

/**
 * Tag for types that carry no behaviour of their own.
 */
public interface Marker {
}
