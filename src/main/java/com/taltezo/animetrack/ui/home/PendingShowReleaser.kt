/*
 * Flow collector that turns every emitted value into one call on the announcement view model held
 * by HomeViewModel.
 */
package com.taltezo.animetrack.ui.home

import kotlinx.coroutines.flow.FlowCollector

/**
 * 每收到一个值就释放公告的 pendingShow 标记。
 */
internal class PendingShowReleaser(
    private val homeViewModel: HomeViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // The value is not checked, so a false emission releases the mark too.
        homeViewModel.announcementViewModel.releasePendingShow()
    }
}
