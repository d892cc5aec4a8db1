/*
 * Turns a stream of interactions into a shared pressed flag. A press sets the flag to true, and a
 * release or cancel sets it back to false.
 */
package com.taltezo.animetrack.ui.schedule

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class CoverCardPressCollector(
    private val isPressed: MutableState<Boolean>,
) : FlowCollector<Interaction> {
    @JvmSynthetic
    override suspend fun emit(interaction: Interaction) {
        // Any other interaction type leaves the flag unchanged, so it keeps its last press state.
        when (interaction) {
            is PressInteraction.Press -> {
                isPressed.value = true
            }
            is PressInteraction.Release,
            is PressInteraction.Cancel -> {
                isPressed.value = false
            }
            else -> {}
        }
        return kotlin.Unit
    }
}
