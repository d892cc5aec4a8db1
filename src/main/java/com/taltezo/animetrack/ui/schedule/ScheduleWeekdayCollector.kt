/*
 * Passes emitted weekdays to the view model, but only while the pager is idle.
 */
package com.taltezo.animetrack.ui.schedule

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.flow.FlowCollector

internal class ScheduleWeekdayCollector(
    private val pagerState: PagerState,
    private val viewModel: ScheduleViewModel,
) : FlowCollector<Int> {
    @JvmSynthetic
    override suspend fun emit(weekday: Int) {
        // A weekday that repeats the current selection, or that arrives mid-scroll, is dropped
        // rather than queued.
        if (!pagerState.isScrollInProgress && weekday != viewModel.selectedWeekday.value) {
            viewModel.selectWeekday(weekday)
        }
        return kotlin.Unit
    }
}
