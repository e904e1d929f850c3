/*
 * Two constants naming bus events; add a value here for a new kind of event.
 */
package xyz.valroto.animefree.bus

enum class BusEvent {
    CHANGED_CURRENT_EPISODE,
    UPDATE_PROGRESS_PLAY_EPISODES
}
