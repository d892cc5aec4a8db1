package com.taltezo.animetrack

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.taltezo.animetrack.data.NavigationStyle
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.ThemeMode
import com.taltezo.animetrack.ui.home.HomeViewModel
import com.taltezo.animetrack.ui.navigation.MainPagerContent
import com.taltezo.animetrack.ui.navigation.buildMainPages
import com.taltezo.animetrack.ui.theme.AnimeTrackTheme
import com.taltezo.animetrack.ui.theme.ThemePreset
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val settingsRepository = AppContainer.settingsRepository
        setContent {
            val themeMode by settingsRepository.themeMode.collectAsState(initial = ThemeMode.SYSTEM)
            val themePreset by settingsRepository.themePreset.collectAsState(initial = ThemePreset.MONO_BLACK)
            AnimeTrackTheme(themeMode, themePreset) {
                MainScreen(settingsRepository)
            }
        }
    }
}

/** The main pages, side by side in a pager, with a bar to switch between them. */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
private fun MainScreen(settingsRepository: SettingsRepository) {
    val showFavorites by settingsRepository.showFavorites.collectAsState(initial = true)
    val showTimeline by settingsRepository.showTimeline.collectAsState(initial = false)
    val mainPages = remember(showFavorites, showTimeline) {
        buildMainPages(showFavorites, showTimeline, showSchedule = true)
    }
    val pagerState = rememberPagerState { mainPages.size }
    val scope = rememberCoroutineScope()
    Scaffold(
        bottomBar = {
            NavigationBar {
                mainPages.forEachIndexed { index, page ->
                    NavigationBarItem(
                        selected = pagerState.currentPage == index,
                        onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
                        icon = {},
                        label = { Text(page.title) },
                    )
                }
            }
        }
    ) { padding ->
        val navigationStyle by settingsRepository.navigationStyle.collectAsState(initial = NavigationStyle.BOTTOM)
        val homeViewModel = viewModel { HomeViewModel(AppContainer.animeRepository, settingsRepository) }
        LaunchedEffect(Unit) {
            withFrameNanos {}
            AppContainer.firstFrameRendered.value = true
        }
        SharedTransitionLayout(Modifier.padding(padding)) {
            AnimatedVisibility(visible = true) {
                HorizontalPager(state = pagerState) { page ->
                    MainPagerContent(
                        page = page,
                        mainPages = mainPages,
                        pagerState = pagerState,
                        settingsRepository = settingsRepository,
                        navigationStyle = navigationStyle,
                        homeViewModel = homeViewModel,
                        onNavigateToScreen = {},
                        sharedTransitionScope = this@SharedTransitionLayout,
                        animatedVisibilityScope = this@AnimatedVisibility,
                    )
                }
            }
        }
    }
}
