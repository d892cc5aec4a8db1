/*
 * Turns each HomeUiState it receives into a HomeViewModel.ListParams holding the selected filter,
 * local search query and today-pinned IDs, and forwards it downstream.
 */
package com.taltezo.animetrack.ui.home

import kotlinx.coroutines.flow.FlowCollector

class ListParamsMappingCollector(
    private val downstream: FlowCollector<HomeViewModel.ListParams>
): FlowCollector<HomeUiState> {
    override suspend fun emit(
        value: HomeUiState
    ) {

        downstream.emit(
            HomeViewModel.ListParams(
                filter = value.selectedFilter,
                query = value.localSearchQuery,
                todayPinned = value.todayUpdatePinnedIds
            )
        )
    }
}
