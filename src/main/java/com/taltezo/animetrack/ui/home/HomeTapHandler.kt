/*
 * Clears the home screen's anime selection on any tap, reading uiState when the tap happens rather
 * than when the handler is created.
 */
package com.taltezo.animetrack.ui.home

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class HomeTapHandler(
    private val viewModel: HomeViewModel,
    private val uiState: State<HomeUiState>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = {
                if (uiState.value.selectedAnimeId != null) {
                    viewModel.clearSelection()
                }
            },
        )
    }
}
