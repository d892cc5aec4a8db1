package com.taltezo.animetrack.ui.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the values of [upstream] to [HomeViewModel.ListParams] through [ListParamsMappingCollector].
 */
class ListParamsMappingFlow(
    private val upstream: Flow<HomeUiState>
) : Flow<HomeViewModel.ListParams> {
    /**
     * Each collect call collects upstream anew, through a new ListParamsMappingCollector wrapping the
     * given collector.
     */
    override suspend fun collect(collector: FlowCollector<HomeViewModel.ListParams>) {
        upstream.collect(ListParamsMappingCollector(collector))
    }
}
