/*
 * Copies each emitted Boolean into the shared state that controls whether the top bar hides on
 * scroll.
 */
package com.taltezo.animetrack.ui.navigation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class HideTopBarCollector(private val hideTopBarOnScroll: MutableState<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        hideTopBarOnScroll.value = value
    }
}
