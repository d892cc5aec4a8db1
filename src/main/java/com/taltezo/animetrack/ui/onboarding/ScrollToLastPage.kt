/*
 * Animates the pager to the final onboarding page.
 */
package com.taltezo.animetrack.ui.onboarding

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToLastPage(
    pagerState: PagerState,
    pages: List<OnboardingPage>,
) {
    // An empty list passes -1.
    pagerState.animateScrollToPage(pages.size - 1)
}
