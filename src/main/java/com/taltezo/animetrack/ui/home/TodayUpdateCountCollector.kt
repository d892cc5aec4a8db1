/*
 * Counts, for each emitted anime list, the unfinished titles airing on today's weekday, and
 * forwards that count downstream.
 */
package com.taltezo.animetrack.ui.home

import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.util.getCurrentWeekday
import kotlinx.coroutines.flow.FlowCollector

class TodayUpdateCountCollector(
    private val downstream: FlowCollector<Int>
): FlowCollector<List<Anime>> {
    override suspend fun emit(
        value: List<Anime>
    ) {

        val currentDay = getCurrentWeekday()
        // Titles with no airWeekday, or already finished, are excluded.
        val count = value.count {
            it.airWeekday != null &&
            it.airWeekday == currentDay &&
            !it.isFinished
        }
        downstream.emit(count)
    }
}
