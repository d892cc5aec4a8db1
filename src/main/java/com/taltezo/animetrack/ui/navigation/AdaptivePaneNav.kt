/*
 * Splits navigation between a fullscreen NavHost and a side pane NavHost when side navigation is
 * on. rememberPaneNavState owns the pane controller, works out from the pane's top route whether
 * the pane is open, animates its width and returns a navigate lambda that sends pane routes into
 * the pane and all other routes to the fullscreen controller. SideNavLayout places the pager and
 * the pane side by side, and PaneNavHost registers an empty "paneRoot" start plus the destinations
 * from sharedDestinations, which either host can register. Back actions in the pane go through
 * popPaneOrClose; unwinding to paneRoot drives the width back to zero.
 */
package com.taltezo.animetrack.ui.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.taltezo.animetrack.data.NavigationStyle
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.ui.detail.AnimeDetailScreen
import com.taltezo.animetrack.ui.home.HomeViewModel
import com.taltezo.animetrack.ui.player.PlayerSettingsScreen
import com.taltezo.animetrack.ui.schedule.ScheduleScreen
import com.taltezo.animetrack.ui.settings.AboutScreen
import com.taltezo.animetrack.ui.settings.AppearanceScreen
import com.taltezo.animetrack.ui.settings.BangumiAccountScreen
import com.taltezo.animetrack.ui.settings.BangumiLoginScreen
import com.taltezo.animetrack.ui.settings.BangumiProxyScreen
import com.taltezo.animetrack.ui.settings.BilibiliLoginScreen
import com.taltezo.animetrack.ui.settings.DataManageScreen
import com.taltezo.animetrack.ui.settings.DeveloperScreen
import com.taltezo.animetrack.ui.settings.FeaturesScreen
import com.taltezo.animetrack.ui.settings.FontSettingsScreen
import com.taltezo.animetrack.ui.settings.LoginScreen
import com.taltezo.animetrack.ui.settings.NavigationCustomizeScreen
import com.taltezo.animetrack.ui.settings.UpdateNotificationScreen
import com.taltezo.animetrack.ui.settings.UserLoginScreen
import com.taltezo.animetrack.ui.settings.UserRegisterScreen
import com.taltezo.animetrack.ui.settings.WebDAVAutoSyncScreen
import com.taltezo.animetrack.ui.settings.WebDAVSyncScreen
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource

/** 侧面导航栏的宽度 */
val SideNavRailWidth = 80.dp

/**
 * 弹出窗格的一个路由，或在只剩 paneRoot 时关闭窗格。
 *
 * 使用路由层级（[Routes.secondaryTransitions] 的 first 为来源 from、second 为目标 to）判断当前页面
 * 是否来自二级页，若是则弹出回到二级页，否则退出到 paneRoot（关闭窗格）。
 */
private fun popPaneOrClose(paneNavController: NavHostController) {
    // Reads a snapshot of the pane back stack; the top entry and the one below it are all the
    // decision needs.
    val stack = paneNavController.currentBackStack.value
    val topRoute = stack.lastOrNull()?.destination?.route
    // 上一条目的路由取 stack 中倒数第二项
    val prevRoute = stack.getOrNull(stack.size - 2)?.destination?.route
    // Routes are compared without their argument part, so a pattern such as
    // "animeDetail/{animeId}" and a filled route "animeDetail/42" both reduce to "animeDetail". If
    // secondaryTransitions held a pair (dataManage, webdavSync) and the stack ended dataManage,
    // webdavSync, this is true and only webdavSync is popped.
    val canPopToSecondary = topRoute != null && prevRoute != null &&
        Routes.secondaryTransitions.any { (from, to) ->
            // 去掉 /{arg} 后做精确匹配
            to.substringBefore('/') == topRoute.substringBefore('/') &&
                from.substringBefore('/') == prevRoute.substringBefore('/')
        }
    if (canPopToSecondary) {
        paneNavController.popBackStack()
    } else {
        // Non-inclusive, so paneRoot stays as the top entry and isPaneShown turns false; if
        // paneRoot is already on top, nothing is removed.
        paneNavController.popBackStack("paneRoot", false)
    }
}

@Composable
fun rememberPaneNavState(
    useSideNavigation: Boolean,
    fullscreenNavController: NavHostController
): PaneNavState {
    // The pane controller lives as long as this composition, and the returned PaneNavState hands
    // it to SideNavLayout.
    val paneNavController = rememberNavController()
    val paneBackStackEntry by paneNavController.currentBackStackEntryAsState()
    // False while the pane host has no entry yet, while it sits at paneRoot, and always when side
    // navigation is off.
    val isPaneShown =
        useSideNavigation && paneBackStackEntry != null && paneBackStackEntry?.destination?.route != "paneRoot"
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    // Example: on a 1000dp screen the open width is (1000 - 80) * 0.45 = 414dp; opening and
    // closing both animate over 300 ms.
    val paneWidth by animateDpAsState(
        targetValue = if (isPaneShown) (screenWidth - SideNavRailWidth) * 0.45f else 0.dp,
        animationSpec = tween(300, easing = FastOutSlowInEasing),
        label = "paneWidth"
    )
    // The same function backs the system back key here and the in-screen back buttons in the pane,
    // so both behave alike.
    val closePane: () -> Unit = { popPaneOrClose(paneNavController) }

    // 窗格仅在全屏导航顶层为 main 路由时拦截返回；顶层为其他全屏路由时不拦截，
    // 由这些页面自行处理返回键
    val fullscreenRoute = fullscreenNavController.currentBackStackEntryAsState().value?.destination?.route
    val mainTopRoute = fullscreenRoute == "main"
    // When another fullscreen route covers main, the pane is hidden behind it, so back must reach
    // that page instead of the pane.
    BackHandler(isPaneShown && mainTopRoute, closePane)

    // Runs on first composition and whenever the flag changes, but only acts when it is false:
    // leaving side navigation unwinds the pane to paneRoot so old pane pages do not reappear when
    // side navigation returns.
    LaunchedEffect(useSideNavigation) {
        if (!useSideNavigation) closePane()
    }
    // Pane routes open in the pane only while side navigation is active; otherwise the same route
    // string goes to the fullscreen host.
    val navigate: (String) -> Unit = { route ->
        if (useSideNavigation && Routes.isPaneRoute(route)) {
            if (Routes.isAnimeDetailRoute(route)) {
                // popUpTo leaves only paneRoot under the new detail page, so a detail opened from
                // any pane page replaces the pane history instead of stacking on it.
                paneNavController.navigate(route) {
                    popUpTo("paneRoot") { inclusive = false }
                    launchSingleTop = true
                }
            } else {
                // Other pane routes are pushed on top of the current pane page; popPaneOrClose
                // later decides whether back returns one level or closes the pane.
                paneNavController.navigate(route)
            }
        } else {
            fullscreenNavController.navigate(route)
        }
    }
    // Bundles the controller, visibility, animated width and both callbacks for callers.
    return PaneNavState(paneNavController, isPaneShown, paneWidth, closePane, navigate)
}

/**
 * 侧面导航栏布局：左侧栏 + Pager + 右侧窗格
 *
 * 水平拆分：右侧窗格宽度为 paneWidth，Pager 占据剩余空间。
 * paneWidth 为 0 时窗格不可见，Pager 占满整行。
 */
@Composable
fun SideNavLayout(
    mainPages: List<MainPage>,
    pagerState: PagerState,
    isPagerScrollEnabled: Boolean,
    paneNavController: NavHostController,
    paneWidth: Dp,
    settingsRepository: SettingsRepository,
    homeViewModel: HomeViewModel,
    hazeState: HazeState,
    onNavigateToScreen: (String) -> Unit,
    sharedTransitionScope: SharedTransitionScope,
    animatedVisibilityScope: AnimatedVisibilityScope,
) {
    // The start padding equals SideNavRailWidth, the same amount subtracted from the screen width
    // in the pane width formula.
    Row(
        modifier = Modifier.fillMaxSize().padding(start = SideNavRailWidth),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Pager：weight(1f) 占据剩余空间
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .hazeSource(hazeState)
        ) {
            // hazeSource sits on the pager's Box only, so the pane is not part of the haze source.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                userScrollEnabled = isPagerScrollEnabled
            ) { page ->
                MainPagerContent(
                    page = page,
                    mainPages = mainPages,
                    pagerState = pagerState,
                    settingsRepository = settingsRepository,
                    navigationStyle = NavigationStyle.BOTTOM,
                    homeViewModel = homeViewModel,
                    onNavigateToScreen = onNavigateToScreen,
                    sharedTransitionScope = sharedTransitionScope,
                    animatedVisibilityScope = animatedVisibilityScope,
                )
            }
        }

        // 窗格：始终在组合树中，通过宽度控制可见性
        Box(
            modifier = Modifier
                .width(paneWidth)
                .fillMaxHeight()
                .clipToBounds()
        ) {
            // The host stays composed even at zero width so its back stack survives while the
            // width animates; clipToBounds hides its content as the width shrinks.
            PaneNavHost(
                paneNavController = paneNavController,
                settingsRepository = settingsRepository,
                onNavigate = onNavigateToScreen,
                sharedTransitionScope = sharedTransitionScope,
            )
        }
    }
}

/** 窗格内部 NavHost */
@Composable
private fun PaneNavHost(
    paneNavController: NavHostController,
    settingsRepository: SettingsRepository,
    onNavigate: (String) -> Unit,
    sharedTransitionScope: SharedTransitionScope,
) {
    // "paneRoot" here must match the string used by isPaneShown, popPaneOrClose and the popUpTo in
    // navigate.
    NavHost(
        navController = paneNavController,
        startDestination = "paneRoot",
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface),
    ) {
        composable("paneRoot", content = emptyPaneContent) // 空壳，作为窗格关闭后返回的起点
        // Back buttons inside pane screens call popPaneOrClose, matching the system back behaviour
        // set up in rememberPaneNavState.
        sharedDestinations(
            settingsRepository = settingsRepository,
            sharedTransitionScope = sharedTransitionScope,
            hostController = paneNavController,
            onNavigate = onNavigate,
            isInPane = true,
            onClosePane = { popPaneOrClose(paneNavController) },
        )
    }
}

/**
 * 注册可共享的导航目标到 NavGraphBuilder
 *
 * @param isInPane 是否在窗格内渲染。true 时返回操作调用 onClosePane，详情页不使用共享元素过渡。
 * @param onClosePane 窗格内的关闭回调（仅 isInPane=true 时使用）
 */
fun NavGraphBuilder.sharedDestinations(
    settingsRepository: SettingsRepository,
    sharedTransitionScope: SharedTransitionScope,
    hostController: NavHostController,
    onNavigate: (String) -> Unit,
    isInPane: Boolean = false,
    onClosePane: () -> Unit = {},
) {
    // Each screen's onBack goes through this, so the same destination closes or steps back in the
    // pane and pops one entry in a fullscreen host.
    val handleBack: () -> Unit = { if (isInPane) onClosePane() else hostController.popBackStack() }

    // A missing animeId renders nothing; coverUrl is read as an optional argument and is null when
    // absent.
    composable("animeDetail/{animeId}", arguments = Routes.animeDetailArguments) { entry ->
        val animeId = entry.arguments?.getInt("animeId") ?: return@composable
        val coverUrl = entry.arguments?.getString("coverUrl")
        Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)) {
            // In the pane both scopes are null, so the detail screen gets no shared-element
            // transition there.
            AnimeDetailScreen(
                animeId = animeId,
                coverUrl = coverUrl,
                onBack = { handleBack() },
                onNavigateToPlayer = { id -> onNavigate(Routes.player(id)) },
                isInPane = isInPane,
                sharedTransitionScope = if (isInPane) null else sharedTransitionScope,
                animatedVisibilityScope = if (isInPane) null else this@composable,
            )
        }
    }

    // The clicked id is formatted into the "animeDetail/{animeId}" pattern and handed to
    // onNavigate, so the caller's router picks the host.
    composable("schedule") { ScheduleScreen(onAnimeClick = { onNavigate("animeDetail/$it") }) }
    // Forward links use onNavigate rather than hostController, so the router chooses the host for
    // the next page on its own.
    composable("about") { AboutScreen(onBack = { handleBack() }, onNavigateToDeveloper = { onNavigate("developer") }) }
    composable("navigationCustomize") { NavigationCustomizeScreen(settingsRepository, onBack = { handleBack() }) }
    composable("appearance") { AppearanceScreen(settingsRepository, onBack = { handleBack() }) }
    composable("features") { FeaturesScreen(settingsRepository, onBack = { handleBack() }) }
    composable("bangumiProxy") { BangumiProxyScreen(settingsRepository, onBack = { handleBack() }) }
    composable("fontSettings") { FontSettingsScreen(settingsRepository, onBack = { handleBack() }) }
    composable("dataManage") { DataManageScreen(settingsRepository, onBack = { handleBack() }, onNavigateToWebDAV = { onNavigate("webdavSync") }) }
    composable("webdavSync") { WebDAVSyncScreen(settingsRepository, onBack = { handleBack() }, onNavigateToAutoSync = { onNavigate("webdavAutoSync") }) }
    composable("webdavAutoSync") { WebDAVAutoSyncScreen(settingsRepository, onBack = { handleBack() }) }
    composable("updateNotification") { UpdateNotificationScreen(settingsRepository, onBack = { handleBack() }) }
    // Each login option is opened through onNavigate, so the router picks the host for every one
    // of them.
    composable("login") {
        LoginScreen(onBack = { handleBack() },
        onNavigateToBilibiliLogin = { onNavigate("bilibiliLogin") },
        onNavigateToBangumiLogin = { onNavigate("bangumiLogin") },
        onNavigateToBangumiAccount = { onNavigate("bangumiAccount") },
        onNavigateToLogin = { onNavigate("userLogin") },
        settingsRepository = settingsRepository)
    }

    composable("bilibiliLogin") { BilibiliLoginScreen(onBack = { handleBack() }) }
    composable("bangumiLogin") { BangumiLoginScreen(onBack = { handleBack() },
        onNavigateToBangumiAccount = { hostController.navigate("bangumiAccount") { popUpTo("bangumiLogin") { inclusive = true } } }) }
    composable("bangumiAccount") { BangumiAccountScreen(onBack = { handleBack() }) }
    composable("userLogin") { UserLoginScreen(onBack = { handleBack() },
        onNavigateToRegister = { onNavigate("userRegister") }) }
    composable("userRegister") { UserRegisterScreen(onBack = { handleBack() }) }
    composable("developer") {
        DeveloperScreen(onBack = { handleBack() },
            onNavigateToPlayerSettings = { onNavigate("playerSettings") })
    }

    // Player settings opens the player through Routes.player with id 0 and reaches the WebDAV
    // browser through onNavigate.
    composable("playerSettings") {
        PlayerSettingsScreen(onBack = { handleBack() },
            onNavigateToPlayer = { onNavigate(Routes.player(0)) },
            onNavigateToWebDAVBrowse = { onNavigate("webdavBrowse") })
    }
}
