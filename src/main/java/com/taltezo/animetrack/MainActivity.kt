/*
 * Starts the app's single activity. Before the base context is attached, it reads the saved
 * language and wraps the context in a configuration with that locale; onCreate then builds a
 * Compose tree themed from settings flows. The tree waits for the onboarding flag, shows
 * onboarding until the flag is saved as true, then hands over to AppNavHost. AppNavHost's "main"
 * route is MainScreen, and its other routes cover the shared screens, the player and WebDAV
 * browsing. MainScreen keeps the page list, the pager and the jump target in step, and uses a side
 * rail with a pane at 840dp or wider, otherwise a capsule or Material bottom bar. Every screen
 * reads the one SettingsRepository from AppContainer, and home state lives in a HomeViewModel held
 * by the activity.
 */
package com.taltezo.animetrack

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.taltezo.animetrack.data.FontFamilyType
import com.taltezo.animetrack.data.NavigationLabelMode
import com.taltezo.animetrack.data.NavigationStyle
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.ThemeMode
import com.taltezo.animetrack.ui.components.AdvancedBlurConfig
import com.taltezo.animetrack.ui.components.BottomNavItem
import com.taltezo.animetrack.ui.components.CapsuleNavigationBar
import com.taltezo.animetrack.ui.components.bottomNavItems
import com.taltezo.animetrack.ui.home.HomeViewModel
import com.taltezo.animetrack.ui.navigation.MainPagerContent
import com.taltezo.animetrack.ui.navigation.Routes
import com.taltezo.animetrack.ui.navigation.SideNavLayout
import com.taltezo.animetrack.ui.navigation.SideNavRailWidth
import com.taltezo.animetrack.ui.navigation.buildMainPages
import com.taltezo.animetrack.ui.navigation.rememberPaneNavState
import com.taltezo.animetrack.ui.navigation.scrollPagerToTab
import com.taltezo.animetrack.ui.navigation.sharedDestinations
import com.taltezo.animetrack.ui.onboarding.OnboardingScreen
import com.taltezo.animetrack.ui.player.PlayerScreen
import com.taltezo.animetrack.ui.player.WebDAVBrowseScreen
import com.taltezo.animetrack.ui.settings.autoSyncBilibili
import com.taltezo.animetrack.ui.theme.AnimeTrackTheme
import com.taltezo.animetrack.ui.theme.ThemePreset
import com.taltezo.animetrack.ui.theme.appFontFamily
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MainActivity : ComponentActivity() {
    /** Shows the app in the language chosen in the settings, or the system's. */
    override fun attachBaseContext(newBase: Context) {
        // attachBaseContext must return with the context already configured, and it runs before
        // any Compose or lifecycle scope exists, so the main thread blocks until the language flow
        // emits once.
        val tag = runBlocking { AppContainer.settingsRepository.appLanguage.first() }.tag
        // Copies the incoming configuration, so only the wrapped context gets the new locale and
        // the base context's resources stay as they are.
        val config = Configuration(newBase.resources.configuration)
        // An empty tag keeps the system locale; a tag such as "ja" goes through
        // Locale.forLanguageTag and makes string resources resolve in that language.
        if (tag.isNotEmpty()) config.setLocale(Locale.forLanguageTag(tag))
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val settingsRepository = AppContainer.settingsRepository
        setContent {
            // Each setting starts from the given default for the first frames and switches to the
            // stored value as soon as its flow emits.
            val themeMode by settingsRepository.themeMode.collectAsState(initial = ThemeMode.SYSTEM)
            val themePreset by settingsRepository.themePreset.collectAsState(initial = ThemePreset.MONO_BLACK)
            val fontFamily by settingsRepository.fontFamily.collectAsState(initial = FontFamilyType.SYSTEM)
            val customFontPath by settingsRepository.customFontPath.collectAsState(initial = "")
            // The explicit type arguments widen the state to Boolean?, so null can mean the flag
            // has not been read yet, which the when below relies on.
            val onboardingCompleted by settingsRepository.onboardingCompleted.collectAsState<Boolean, Boolean?>(initial = null)
            val scope = rememberCoroutineScope()
            // While Bilibili auto-sync is on, a start adds the follow list's watched items.
            LaunchedEffect(Unit) { autoSyncBilibili(this@MainActivity) }
            // The font family is built again only when the family type or the custom font path
            // changes, not on every recomposition of the theme.
            AnimeTrackTheme(themeMode, themePreset, remember(fontFamily, customFontPath) { appFontFamily(fontFamily, customFontPath) }) {
                // Nothing shows until the setting is read, so a returning user never sees onboarding flash.
                when (onboardingCompleted) {
                    // Finishing onboarding only saves the flag; the collected flow then turns true
                    // and the when swaps to AppNavHost without any navigate call.
                    false -> OnboardingScreen(onFinish = { scope.launch { settingsRepository.setOnboardingCompleted(true) } })
                    true -> AppNavHost(settingsRepository)
                    null -> {}
                }
            }
        }
    }
}

/** The fullscreen host: the main pager, every secondary screen, the player and WebDAV browse. */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
private fun AppNavHost(settingsRepository: SettingsRepository) {
    // One controller serves the whole app, so secondary screens, the player and WebDAV browse all
    // stack on top of the main pager route.
    val navController = rememberNavController()
    SharedTransitionLayout {
        NavHost(navController = navController, startDestination = "main") {
            // The SharedTransitionLayout scope and this route's AnimatedVisibilityScope go down to
            // the pages, so their elements can animate into destinations on the same graph.
            composable("main") { MainScreen(settingsRepository, navController, this@SharedTransitionLayout, this) }
            // Registers further routes on this same graph; onNavigate pushes any route string on
            // the host controller.
            sharedDestinations(
                settingsRepository = settingsRepository,
                sharedTransitionScope = this@SharedTransitionLayout,
                hostController = navController,
                onNavigate = { navController.navigate(it) },
            )
            // The anime id is read as an Int, and 0 is used when the argument is absent. The
            // player watches pickedFile in its own entry's savedStateHandle, which the
            // webdavBrowse route writes.
            composable("player/{animeId}", listOf(navArgument("animeId") { type = NavType.IntType })) { entry ->
                PlayerScreen(
                    animeId = entry.arguments?.getInt("animeId") ?: 0,
                    onBack = { navController.popBackStack() },
                    onNavigateToWebDAVBrowse = { navController.navigate("webdavBrowse") },
                    pickedFile = entry.savedStateHandle.getLiveData<Any?>("pickedFile"),
                )
            }
            // The picked file goes to the player below, or to a new one when the browser was opened from the player settings.
            composable("webdavBrowse") {
                // The order matters. Popping first makes the screen underneath current, and a new
                // player is pushed only when that screen is not a player. pickedFile is then set
                // on the entry now on top, which is a player in both cases. When the browser sat
                // over another screen, the pop leaves that screen current, so Routes.player(0) is
                // pushed and its entry receives the path.
                WebDAVBrowseScreen(onBack = { navController.popBackStack() }, onFileSelected = { path ->
                    navController.popBackStack()
                    if (navController.currentDestination?.route != "player/{animeId}") navController.navigate(Routes.player(0))
                    navController.currentBackStackEntry?.savedStateHandle?.set("pickedFile", path)
                })
            }
        }
    }
}

/** The main pages in a pager, under the capsule or bottom bar, or beside a rail and pane when wide. */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
private fun MainScreen(
    settingsRepository: SettingsRepository,
    navController: NavHostController,
    sharedTransitionScope: SharedTransitionScope,
    animatedVisibilityScope: AnimatedVisibilityScope,
) {
    // Until each flow emits, the bars and pages use these defaults: favorites and schedule shown,
    // timeline hidden, capsule style with icons and text, and the default blur values.
    val showFavorites by settingsRepository.showFavorites.collectAsState(initial = true)
    val showTimeline by settingsRepository.showTimeline.collectAsState(initial = false)
    val navigationStyle by settingsRepository.navigationStyle.collectAsState(initial = NavigationStyle.CAPSULE)
    val labelMode by settingsRepository.navigationLabelMode.collectAsState(initial = NavigationLabelMode.ICON_AND_TEXT)
    val blurEnabled by settingsRepository.capsuleAdvancedBlurEnabled.collectAsState(initial = false)
    val radius by settingsRepository.advancedBlurRadius.collectAsState(initial = AdvancedBlurConfig.DEFAULT.radius)
    val backgroundAlpha by settingsRepository.advancedBlurBackgroundAlpha.collectAsState(initial = AdvancedBlurConfig.DEFAULT.backgroundAlpha)
    val tintAlpha by settingsRepository.advancedBlurTintAlpha.collectAsState(initial = AdvancedBlurConfig.DEFAULT.tintAlpha)
    val noise by settingsRepository.advancedBlurNoise.collectAsState(initial = AdvancedBlurConfig.DEFAULT.noise)
    val showSchedule by settingsRepository.showSchedule.collectAsState(initial = true)
    // Keyed on the three visibility flags, so the list object changes only when one of them flips,
    // which also restarts the LaunchedEffect keyed on mainPages below.
    val mainPages = remember(showFavorites, showTimeline, showSchedule) { buildMainPages(showFavorites, showTimeline, showSchedule) }
    // The count lambda reads mainPages, so the pager's page count follows the list whenever it is
    // rebuilt.
    val pagerState = rememberPagerState { mainPages.size }
    // When a page is shown or hidden, the page that was open stays open.
    var openRoute by rememberSaveable { mutableStateOf("home") }
    // Runs again for each new page list. It first scrolls to wherever openRoute now sits, and
    // stays put when that route is hidden (index -1). For example, if openRoute "schedule" moves
    // from index 2 to 3, the pager scrolls to page 3. It then records the route of each settled
    // page, and getOrNull keeps the previous route when the settled page is past the end of the
    // list.
    LaunchedEffect(mainPages) {
        mainPages.indexOfFirst { it.route == openRoute }.takeIf { it >= 0 }?.let { pagerState.scrollToPage(it) }
        snapshotFlow { pagerState.settledPage }.collect { openRoute = mainPages.getOrNull(it)?.route ?: openRoute }
    }
    // Kept by the activity, so the home state outlives the main route while another screen is on top.
    val homeViewModel = viewModel(LocalActivity.current as ComponentActivity) { HomeViewModel(AppContainer.animeRepository, settingsRepository) }
    // One HazeState links the pager, marked with hazeSource below, to the capsule bar, which reads
    // it to blur what lies behind the bar.
    val hazeState = remember { HazeState() }
    // 840dp is where the Material expanded width class begins; at that width or wider, the rail
    // and side pane replace the bottom bars.
    val useSideNavigation = LocalConfiguration.current.screenWidthDp >= 840
    // Its navigateTo is what every page gets for opening screens, its closePane runs on rail taps,
    // and its isPaneVisible stops pager swipes while a pane is open.
    val paneNavState = rememberPaneNavState(useSideNavigation, navController)
    val scope = rememberCoroutineScope()
    // Holds the page index a bar tap is scrolling to, or null; the state object itself goes to
    // scrollPagerToTab, and its value goes to the capsule bar as jumpTarget.
    val navJumpTarget = remember { mutableStateOf<Int?>(null) }
    // A route not in mainPages gives -1 and is ignored. The target is set before the scroll is
    // launched, so the capsule bar already knows the destination while the pager moves.
    val selectPage: (String) -> Unit = { route ->
        val index = mainPages.indexOfFirst { it.route == route }
        if (index >= 0) {
            navJumpTarget.value = index
            scope.launch { scrollPagerToTab(pagerState, index, navJumpTarget) }
        }
    }
    // withFrameNanos suspends until a frame is produced, so firstFrameRendered turns true only
    // after MainScreen's first frame, not at composition.
    LaunchedEffect(Unit) {
        withFrameNanos {}
        AppContainer.firstFrameRendered.value = true
    }
    // Only routes present in mainPages get a rail or bar item, in the order of bottomNavItems, so
    // hidden pages have no entry.
    val items = bottomNavItems.filter { item -> mainPages.any { it.route == item.route } }
    // Uses currentPage rather than settledPage, so the selected item follows the pager during a
    // swipe; "home" is used when the index is out of range.
    val currentRoute = mainPages.getOrNull(pagerState.currentPage)?.route ?: "home"
    if (useSideNavigation) {
        Box(Modifier.fillMaxSize()) {
            // Each rail tap closes the pane before switching page, so the chosen page is not left
            // behind an open pane.
            NavigationRail(Modifier.width(SideNavRailWidth).fillMaxHeight()) {
                items.forEach { item ->
                    NavigationRailItem(
                        selected = item.route == currentRoute,
                        onClick = { paneNavState.closePane(); selectPage(item.route) },
                        icon = { NavIcon(item, item.route == currentRoute, labelMode) },
                        label = navLabel(item, labelMode),
                    )
                }
            }
            // Pager swiping is off while the pane is visible, and page links open screens through
            // the pane state's navigateTo.
            SideNavLayout(
                mainPages = mainPages,
                pagerState = pagerState,
                isPagerScrollEnabled = !paneNavState.isPaneVisible,
                paneNavController = paneNavState.navController,
                paneWidth = paneNavState.paneWidth,
                settingsRepository = settingsRepository,
                homeViewModel = homeViewModel,
                hazeState = hazeState,
                onNavigateToScreen = paneNavState.navigateTo,
                sharedTransitionScope = sharedTransitionScope,
                animatedVisibilityScope = animatedVisibilityScope,
            )
        }
        // The wide layout is complete at this point, so the bottom-bar layout below is never
        // composed alongside it.
        return
    }
    // The bar sits below the pages, so no page content or button is hidden under it.
    Column(Modifier.fillMaxSize()) {
        // weight(1f) gives the pager all the height the bar leaves, and hazeSource makes its
        // content the backdrop the capsule blurs.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f).hazeSource(hazeState)) { page ->
            MainPagerContent(
                page = page,
                mainPages = mainPages,
                pagerState = pagerState,
                settingsRepository = settingsRepository,
                navigationStyle = navigationStyle,
                homeViewModel = homeViewModel,
                onNavigateToScreen = paneNavState.navigateTo,
                sharedTransitionScope = sharedTransitionScope,
                animatedVisibilityScope = animatedVisibilityScope,
            )
        }
        // Every style other than CAPSULE falls back to the Material NavigationBar.
        if (navigationStyle == NavigationStyle.CAPSULE) {
            // The four blur settings are combined into one AdvancedBlurConfig on each
            // recomposition, and navigationBarsPadding lifts the capsule clear of the system
            // navigation bar.
            CapsuleNavigationBar(
                currentRoute = currentRoute,
                onNavigate = selectPage,
                visiblePages = mainPages.map { it.route },
                pagerState = pagerState,
                jumpTarget = navJumpTarget.value,
                labelMode = labelMode,
                hazeState = hazeState,
                advancedBlurEnabled = blurEnabled,
                blurConfig = AdvancedBlurConfig(radius, backgroundAlpha, tintAlpha, noise),
                modifier = Modifier.navigationBarsPadding(),
            )
        } else {
            // Material's NavigationBar applies the navigation bar insets itself, so no padding
            // modifier is added here.
            NavigationBar {
                items.forEach { item ->
                    NavigationBarItem(
                        selected = item.route == currentRoute,
                        onClick = { selectPage(item.route) },
                        icon = { NavIcon(item, item.route == currentRoute, labelMode) },
                        label = navLabel(item, labelMode),
                    )
                }
            }
        }
    }
}

@Composable
private fun NavIcon(item: BottomNavItem, selected: Boolean, labelMode: NavigationLabelMode) {
    // Text-only mode leaves the icon slot empty instead of drawing an icon.
    if (labelMode == NavigationLabelMode.TEXT_ONLY) return
    Icon(if (selected) item.selectedIcon else item.unselectedIcon, contentDescription = stringResource(item.titleRes))
}

/**
 * Icon-only mode passes no label, so the item shows no text; every other mode shows the item's
 * title.
 */
private fun navLabel(item: BottomNavItem, labelMode: NavigationLabelMode): (@Composable () -> Unit)? =
    if (labelMode == NavigationLabelMode.ICON_ONLY) null else { { Text(stringResource(item.titleRes)) } }
