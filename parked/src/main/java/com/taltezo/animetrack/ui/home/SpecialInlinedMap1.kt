package com.taltezo.animetrack.ui.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 计算今日更新数量（当天播出且未完结的条目数）
 */
class SpecialInlinedMap1(private val upstream: Flow<*>): Flow<Int> {
    /**
     * The upstream is typed Flow<*> but must emit List<Anime> for the collector.
     */
    override suspend fun collect(
        collector: FlowCollector<Int>
    ) {
        upstream.collect(SpecialInlinedMap1Collector(collector))
    }
}
