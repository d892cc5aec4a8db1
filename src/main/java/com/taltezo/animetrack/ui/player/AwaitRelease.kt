/*
 * Reads pointer events one at a time and ignores every other event type until a release ends the
 * loop; it has no timeout.
 */
package com.taltezo.animetrack.ui.player

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType

// Suspends until a pointer release event arrives
suspend fun AwaitPointerEventScope.awaitRelease() {
    while (true) {
        val event = awaitPointerEvent()
        if (event.type == PointerEventType.Release) break
    }
}
