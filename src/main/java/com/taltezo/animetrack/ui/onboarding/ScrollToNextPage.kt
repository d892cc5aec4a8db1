/*
 * Animates the pager one page past currentPage, for example from 2 to 3.
 */
package com.taltezo.animetrack.ui.onboarding

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToNextPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(pagerState.currentPage + 1)
}
