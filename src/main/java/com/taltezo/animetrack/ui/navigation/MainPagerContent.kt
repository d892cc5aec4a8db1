/*
 * Picks the composable for one pager page from its route. On the home page, it ties grid scrolling
 * to the view model's top-bar flag when the hide-on-scroll setting is on.
 */
package com.taltezo.animetrack.ui.navigation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.NavigationStyle
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.ui.home.HomeScreen
import com.taltezo.animetrack.ui.home.HomeViewModel
import com.taltezo.animetrack.ui.schedule.ScheduleScreen
import com.taltezo.animetrack.ui.settings.SettingsScreen
import com.taltezo.animetrack.ui.timeline.TimelineScreen
import kotlin.jvm.internal.Ref

/** The content of one page of the main pager, chosen by its route. */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun MainPagerContent(
    page: Int,
    mainPages: List<MainPage>,
    pagerState: PagerState,
    settingsRepository: SettingsRepository,
    navigationStyle: NavigationStyle,
    homeViewModel: HomeViewModel,
    onNavigateToScreen: (String) -> Unit,
    sharedTransitionScope: SharedTransitionScope,
    animatedVisibilityScope: AnimatedVisibilityScope,
) {
    // A route with no branch here renders nothing.
    when (mainPages[page].route) {
        "home" -> {
            val gridState = rememberLazyGridState()
            val hideTopBarOnScroll = remember { mutableStateOf(false) }
            // Collected once for as long as the home page stays composed, this copies the setting
            // into hideTopBarOnScroll.
            LaunchedEffect(Unit) { settingsRepository.hideTopBarOnScrollEnabled.collect(HideTopBarCollector(hideTopBarOnScroll)) }
            // Keyed on the setting, so each change cancels the previous scroll collection and
            // restarts this block.
            LaunchedEffect(hideTopBarOnScroll.value) {
                // The bar is shown again on every restart, so turning the setting off never leaves
                // it hidden.
                homeViewModel.updateTopBarHidden(false)
                if (hideTopBarOnScroll.value) {
                    // Each emission pairs the first visible index with its offset.
                    // GridScrollCollector gets fresh IntRef holders on every restart.
                    snapshotFlow { gridState.firstVisibleItemIndex to gridState.firstVisibleItemScrollOffset }
                        .collect(GridScrollCollector(Ref.IntRef(), Ref.IntRef(), gridState, homeViewModel))
                }
            }
            HomeScreen(homeViewModel, settingsRepository, navigationStyle, gridState, onNavigateToScreen)
        }
        "settings" -> SettingsScreen(settingsRepository, onNavigateToScreen)
        "schedule" -> ScheduleScreen(onAnimeClick = { id -> onNavigateToScreen("animeDetail/$id") })
        "timeline" -> TimelineScreen(onAnimeClick = { id -> onNavigateToScreen("animeDetail/$id") })
        "favorites" -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The favorites page shows only a text built from the in-development format string and
            // the favorites name.
            Text(stringResource(R.string.nav_app_page_in_development_format, stringResource(R.string.nav_app_favorites)))
        }
    }
}
