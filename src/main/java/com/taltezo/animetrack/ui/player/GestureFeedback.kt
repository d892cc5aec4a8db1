/*
 * Closed set of overlay feedback kinds, each carrying a level that the drag handler keeps within 0
 * to 1.
 */
package com.taltezo.animetrack.ui.player

internal sealed class GestureFeedback {
    data class Brightness(val value: Float) : GestureFeedback()
    data class Volume(val value: Float) : GestureFeedback()
}
