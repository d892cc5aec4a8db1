/*
 * Turns each emitted anime list into the number of unfinished anime airing on the current weekday,
 * through TodayUpdateCountCollector.
 */
package com.taltezo.animetrack.ui.home

import com.taltezo.animetrack.model.Anime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 计算今日更新数量（当天播出且未完结的条目数）
 */
class TodayUpdateCountFlow(private val upstream: Flow<List<Anime>>): Flow<Int> {
    override suspend fun collect(
        collector: FlowCollector<Int>
    ) {
        upstream.collect(TodayUpdateCountCollector(collector))
    }
}
