/*
 * Maps taps on the player: a single tap flips control visibility, a double tap toggles play and
 * pause, and a long press calls startLongPressSpeed. Because a double-tap handler is set, a single
 * tap is reported only after the double-tap timeout passes.
 */
package com.taltezo.animetrack.ui.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class PlayerTapHandler(
    private val viewModel: PlayerViewModel,
    private val showControls: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val controlsHideJob: MutableState<Job?>,
    private val uiState: State<PlayerUiState>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = {
                showControls.value = !showControls.value
                if (showControls.value) {
                    // The hide timer restarts only when the controls become visible; hiding them
                    // leaves any pending hide job untouched.
                    resetControlsTimer(coroutineScope, controlsHideJob, uiState, showControls)
                }
            },
            onDoubleTap = { viewModel.togglePlayPause() },
            onLongPress = { viewModel.startLongPressSpeed() }
        )
    }
}
