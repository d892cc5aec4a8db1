/*
 * Turns each (first visible index, offset) pair from the home grid into top bar hide or show
 * requests on the home view model. The previous pair lives in the shared refs and is updated
 * before the early returns, so the baseline stays current even when no scroll gesture is in
 * progress or local search is active.
 */
package com.taltezo.animetrack.ui.navigation

import androidx.compose.foundation.lazy.grid.LazyGridState
import com.taltezo.animetrack.ui.home.HomeViewModel
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

internal class GridScrollCollector(
    private val lastIndex: Ref.IntRef,
    private val lastOffset: Ref.IntRef,
    private val gridState: LazyGridState,
    private val homeViewModel: HomeViewModel
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(pair: Pair<Int, Int>) {
        val idx = pair.first
        val off = pair.second
        val deltaIdx = idx - lastIndex.element
        val deltaOff = off - lastOffset.element
        // Index change weighted by 100000 plus offset change; for example, (3, 40) to (3, 70)
        // gives 30, which is above 24 and hides the bar.
        val combined = deltaIdx * 100000 + deltaOff
        lastIndex.element = idx
        lastOffset.element = off
        if (!gridState.isScrollInProgress) {
            return
        }
        if (homeViewModel.uiState.value.isLocalSearchActive) {
            return
        }
        when { combined > 24 -> {
            if (!homeViewModel.isTopBarHidden) {
                homeViewModel.updateTopBarHidden(true)
            }
        } combined < -24 -> {
            if (homeViewModel.isTopBarHidden) {
                homeViewModel.updateTopBarHidden(false)
            }
        } else -> {}
        }
    }
}
