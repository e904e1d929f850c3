/*
 * An empty class whose only role is to implement the Marker interface.
 */
package unnamed;

public final class EmptyRewardedAdCallback implements Marker {
}
