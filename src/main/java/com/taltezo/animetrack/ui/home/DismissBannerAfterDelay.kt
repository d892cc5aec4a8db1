/*
 * Waits 250 milliseconds, then has the view model dismiss the banner.
 */
package com.taltezo.animetrack.ui.home

import kotlinx.coroutines.delay

internal suspend fun dismissBannerAfterDelay(
    viewModel: HomeViewModel,
) {
    delay(250)
    viewModel.dismissBanner()
}
