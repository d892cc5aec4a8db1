/*
 * Animates the pager to the given page index, passed through unchanged.
 */
package com.taltezo.animetrack.ui.onboarding

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToPage(pagerState: PagerState, page: Int) {
    pagerState.animateScrollToPage(page)
}
