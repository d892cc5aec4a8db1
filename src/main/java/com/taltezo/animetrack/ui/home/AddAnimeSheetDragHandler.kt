/*
 * Turns vertical drags into scrolling and flinging of a LazyListState. Each drag step is consumed,
 * logged in a VelocityTracker and scrolled by the negated amount in its own coroutine. On release,
 * the negated tracked vertical velocity drives the FlingBehavior. The tracker is reset on start,
 * end and cancel so each gesture measures only its own motion.
 */
package com.taltezo.animetrack.ui.home

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.util.VelocityTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AddAnimeSheetDragHandler(
    private val coroutineScope: CoroutineScope,
    private val lazyListState: LazyListState,
    private val flingBehavior: FlingBehavior,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        val velocityTracker = VelocityTracker()
        detectVerticalDragGestures(
            onDragStart = {
                velocityTracker.resetTracking()
            },
            onDragEnd = {
                // Continue the list scroll with the release velocity
                val velocityY = velocityTracker.calculateVelocity().y
                coroutineScope.launch {
                    // Running inside scroll lets this fling replace any scroll the list is still
                    // running.
                    lazyListState.scroll {
                        with(flingBehavior) { performFling(-velocityY) }
                    }
                }
                velocityTracker.resetTracking()
            },
            onDragCancel = {
                velocityTracker.resetTracking()
            },
            onVerticalDrag = { change, dragAmount ->
                change.consume()
                velocityTracker.addPosition(
                    timeMillis = change.uptimeMillis,
                    position = change.position,
                )
                coroutineScope.launch {
                    lazyListState.scroll {
                        // A downward drag gives a positive dragAmount but should move the list
                        // backward, as direct touch scrolling does, so the sign flips.
                        scrollBy(-dragAmount)
                    }
                }
            },
        )
    }
}
