/*
 * The two orientations the player screen can take: landscape or portrait.
 */
package xyz.valroto.animefree.utils

enum class ScreenOrientationPlayer {
    LANDSCAPE,
    PORTRAIT
}
