/*
 * Animates the pager to the target page and clears the pending jump target only after the
 * suspending animation returns.
 */
package com.taltezo.animetrack.ui.navigation

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

internal suspend fun scrollPagerToTab(pagerState: PagerState, targetIndex: Int, navJumpTarget: MutableState<Int?>) {
    pagerState.animateScrollToPage(targetIndex)
    navJumpTarget.value = null
}
