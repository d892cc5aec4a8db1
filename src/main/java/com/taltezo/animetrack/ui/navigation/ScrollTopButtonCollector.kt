/*
 * Shows the scroll-to-top button once the emitted value exceeds 2 and hides it at 1 or below. A
 * value of exactly 2 leaves the state as it is, and the state is written only when it actually
 * changes.
 */
package com.taltezo.animetrack.ui.navigation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class ScrollTopButtonCollector(private val showScrollToTop: MutableState<Boolean>) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value > 2 && !showScrollToTop.value) {
            showScrollToTop.value = true
        } else if (value <= 1 && showScrollToTop.value) {
            showScrollToTop.value = false
        }
    }
}
