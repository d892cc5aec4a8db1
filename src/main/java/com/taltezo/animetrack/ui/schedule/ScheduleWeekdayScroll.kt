/*
 * Jumps the pager to the page numbered by weekday, without animating.
 */
package com.taltezo.animetrack.ui.schedule

import androidx.compose.foundation.pager.PagerState

@JvmSynthetic
internal suspend fun scrollToWeekday(
    pagerState: PagerState,
    weekday: Int,
) {
    pagerState.scrollToPage(weekday)
}
