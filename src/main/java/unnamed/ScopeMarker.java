/*
 * Adds no members to JobHandle and only supplies a distinct type.
 */
package unnamed;

public interface ScopeMarker extends JobHandle {
}
