package com.taltezo.animetrack.ui.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the values of [upstream] to [HomeViewModel.ListParams] through [SpecialInlinedMap2Collector].
 */
class ListParamsMappingFlow(
    private val upstream: Flow<HomeUiState>
) : Flow<HomeViewModel.ListParams> {
    /**
     * Each collect call collects upstream anew, through a new SpecialInlinedMap2Collector wrapping the
     * given collector.
     */
    override suspend fun collect(collector: FlowCollector<HomeViewModel.ListParams>) {
        upstream.collect(SpecialInlinedMap2Collector(collector))
    }
}
