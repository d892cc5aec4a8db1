/*
 * Lays out the home page. The view model's grouped anime fill an adaptive grid. The top bar
 * switches between its normal actions and a local search field, and the add button sits either in
 * a floating column or in the bar, depending on the setting. A stack of several anime shows as one
 * card until tapped, then splits into single cards. Duplicate and completion messages become
 * toasts and are then consumed. Below the scaffold sit the add sheet, the account panel, the
 * update dialog and the announcement dialog.
 */
package com.taltezo.animetrack.ui.home

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.FabLocation
import com.taltezo.animetrack.data.NavigationStyle
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.AnimeStatus
import com.taltezo.animetrack.ui.components.AnimeCard
import com.taltezo.animetrack.ui.components.statusLabel
import com.taltezo.animetrack.ui.detail.CoverImage
import com.taltezo.animetrack.ui.navigation.ScrollTopButtonCollector
import com.taltezo.animetrack.ui.navigation.scrollToTopIcon
import com.taltezo.animetrack.ui.update.UpdateDialog
import kotlinx.coroutines.launch

/** The home page: the anime grid with its top bar, today's banner, the add sheet and the account panel. */
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    settingsRepository: SettingsRepository,
    navigationStyle: NavigationStyle,
    gridState: LazyGridState,
    onNavigateToScreen: (String) -> Unit,
) {
    // The State object itself goes to HomeTapHandler. Its pointerInput is keyed on Unit and never
    // restarts, so it must read the current value, not the one from its first composition.
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    val groups by viewModel.animeGroups.collectAsState()
    val all by viewModel.allAnimes.collectAsState()
    val todayCount by viewModel.todayUpdateCount.collectAsState()
    // Each setting shows its default until the stored value loads.
    val fabLocation by settingsRepository.fabLocation.collectAsState(FabLocation.BOTTOM_RIGHT)
    val showSearchButton by settingsRepository.showSearchButton.collectAsState(true)
    val showBanner by settingsRepository.showUpdateBanner.collectAsState(true)
    val greeting by settingsRepository.greeting.collectAsState("")
    val showCalendarButton by settingsRepository.showCalendarButton.collectAsState(true)
    val customAvatar by AppContainer.authManager.customAvatarUriFlow.collectAsState(null)
    val announcement by viewModel.announcementViewModel.uiState.collectAsState()
    var showAccountPanel by remember { mutableStateOf(false) }
    var showFilterMenu by remember { mutableStateOf(false) }
    // The series key of the one expanded stack; expanding another collapses the first.
    var expandedSeries by remember { mutableStateOf<String?>(null) }
    val showScrollToTop = remember { mutableStateOf(false) }
    // Keys that have already played the enter animation, so a card composed again starts at full
    // size.
    val animatedSeriesKeys = remember { mutableStateOf(emptySet<String>()) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scrollToTop: () -> Unit = { scope.launch { gridState.animateScrollToItem(0) } }

    // Every change of the first visible index goes to ScrollTopButtonCollector together with
    // showScrollToTop.
    LaunchedEffect(gridState) { snapshotFlow { gridState.firstVisibleItemIndex }.collect(ScrollTopButtonCollector(showScrollToTop)) }
    // Runs when either flag changes, and once at first composition. Both toasts can show together,
    // and the messages are consumed every time.
    LaunchedEffect(state.isDuplicate, state.showCompletedMessage) {
        if (state.isDuplicate) Toast.makeText(context, R.string.home_anime_already_exists, Toast.LENGTH_SHORT).show()
        if (state.showCompletedMessage) Toast.makeText(context, R.string.home_completed_celebration, Toast.LENGTH_SHORT).show()
        viewModel.consumeMessages()
    }

    Scaffold(
        topBar = {
            AnimatedVisibility(!viewModel.isTopBarHidden) {
                if (state.isLocalSearchActive) {
                    // The capsule navigation style takes the floating icon set for back and clear.
                    val floating = navigationStyle == NavigationStyle.CAPSULE
                    TopAppBar(
                        navigationIcon = {
                            IconButton(
                                onClick = { viewModel.setLocalSearchActive(false) },
                                content = if (floating) ComposableSingletonsTopBarActionsFloating.backIcon else ComposableSingletonsHomeScreen.backIcon,
                            )
                        },
                        title = {
                            TextField(
                                value = state.localSearchQuery,
                                onValueChange = viewModel::setLocalSearchQuery,
                                placeholder = ComposableSingletonsHomeScreen.hintText,
                                leadingIcon = ComposableSingletonsHomeScreen.fieldSearchIcon,
                                trailingIcon = {
                                    if (state.localSearchQuery.isNotEmpty()) IconButton(
                                        onClick = { viewModel.setLocalSearchQuery("") },
                                        content = if (floating) ComposableSingletonsTopBarActionsFloating.clearIcon else ComposableSingletonsHomeScreen.clearIcon,
                                    )
                                },
                                singleLine = true,
                            )
                        },
                    )
                } else {
                    // A blank greeting falls back to the app name.
                    TopAppBar(
                        title = { Text(greeting.ifBlank { stringResource(R.string.app_name) }) },
                        navigationIcon = {
                            IconButton(onClick = { showAccountPanel = true }) {
                                // A custom avatar, when set, replaces the default account icon.
                                customAvatar?.let { CoverImage(it, stringResource(R.string.account_panel_custom_avatar), Modifier.size(32.dp)) }
                                    ?: Icon(Icons.Rounded.AccountCircle, stringResource(R.string.home_user_avatar))
                            }
                        },
                        actions = {
                            if (showCalendarButton) IconButton(
                                onClick = { onNavigateToScreen("schedule") },
                                content = com.taltezo.animetrack.ui.schedule.ComposableSingletonsScheduleScreen.calendarIcon,
                            )
                            if (showSearchButton) IconButton(
                                onClick = { viewModel.setLocalSearchActive(true) },
                                content = ComposableSingletonsHomeScreen.searchIcon,
                            )
                            IconButton(onClick = { showFilterMenu = true }, content = ComposableSingletonsHomeScreen.filterIcon)
                            DropdownMenu(expanded = showFilterMenu, onDismissRequest = { showFilterMenu = false }) {
                                (listOf(null) + AnimeStatus.entries).forEach { status ->
                                    DropdownMenuItem(
                                        text = { Text(stringResource(status?.let(::statusLabel) ?: R.string.common_all)) },
                                        onClick = { showFilterMenu = false; viewModel.setFilter(status) },
                                    )
                                }
                            }
                            if (fabLocation == FabLocation.TOP_BAR && showScrollToTop.value) IconButton(onClick = scrollToTop, content = scrollToTopIcon)
                            if (fabLocation == FabLocation.TOP_BAR) IconButton(
                                onClick = viewModel::openAddSheet,
                                content = ComposableSingletonsHomeScreen.barAddIcon,
                            )
                        },
                    )
                }
            }
        },
        floatingActionButton = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Only with the bottom-right location and after the grid has scrolled.
                if (showScrollToTop.value && fabLocation == FabLocation.BOTTOM_RIGHT) SmallFloatingActionButton(
                    onClick = scrollToTop,
                    content = ComposableSingletonsHomeScreen.toTopIcon,
                )
                // With TOP_BAR the add button moves into the bar; any other location places no add
                // button.
                if (fabLocation == FabLocation.BOTTOM_RIGHT) FloatingActionButton(
                    onClick = viewModel::openAddSheet,
                    content = ComposableSingletonsHomeScreen.fabAddIcon,
                )
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The banner needs the setting, at least one update today and no dismissal.
            if (showBanner && todayCount > 0 && !state.isBannerDismissed) {
                Text(
                    stringResource(R.string.home_today_updates_format, todayCount),
                    Modifier.fillMaxWidth().clickable {
                        viewModel.pinTodayUpdates()
                        // Started in the screen's scope after pinning today's updates.
                        scope.launch { dismissBannerAfterDelay(viewModel) }
                    }.padding(16.dp, 8.dp),
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            // Column count adapts to the width, at least 110 dp for each column.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(110.dp),
                state = gridState,
                modifier = Modifier.fillMaxSize().pointerInput(Unit, HomeTapHandler(viewModel, uiState)),
            ) {
                // No anime at all shows the full-width hint. Anime that exist but are all hidden
                // by the filter or search show the shorter empty text instead.
                if (all.isEmpty()) {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        Column(Modifier.padding(top = 48.dp)) {
                            Text(stringResource(R.string.home_empty_anime_title), style = MaterialTheme.typography.titleMedium)
                            Text(stringResource(R.string.home_empty_anime_hint))
                        }
                    }
                } else if (groups.isEmpty()) {
                    item(span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletonsHomeScreen.emptyText)
                }
                // The expanded stack splits into single-anime groups; every other group stays
                // whole. Expanding [A, B, C] gives [A], [B], [C], each with a stack count of 1.
                val shown = groups.flatMap { g -> if (g.size > 1 && g.first().seriesKey == expandedSeries) g.map(::listOf) else listOf(g) }
                // Keyed by the first anime's id, so A keeps its key when its stack expands.
                items(shown, key = { it.first().id }) { group ->
                    val anime = group.first()
                    // Anime without a series key get a key from their own id, so they animate on
                    // their own.
                    val seriesKey = anime.seriesKey ?: "#${anime.id}"
                    // Starts already entered if this key has animated before.
                    val enterStarted = remember { mutableStateOf(seriesKey in animatedSeriesKeys.value) }
                    LaunchedEffect(Unit) { AnimeGridEnterEffect(seriesKey, enterStarted, animatedSeriesKeys) }
                    // Grows from 0.9 to full size once the enter effect marks the card started.
                    val scale by animateFloatAsState(if (enterStarted.value) 1f else 0.9f, label = "enter")
                    Column(Modifier.graphicsLayer { scaleX = scale; scaleY = scale }) {
                        AnimeCard(
                            anime = anime,
                            stackCount = group.size,
                            selected = state.selectedAnimeId == anime.id,
                            onClick = {
                                when {
                                    // While a card is selected, any tap only clears the selection.
                                    // Otherwise a stack expands and a single card opens its detail
                                    // route.
                                    state.selectedAnimeId != null -> viewModel.clearSelection()
                                    group.size > 1 -> expandedSeries = anime.seriesKey
                                    else -> onNavigateToScreen("animeDetail/${anime.id}")
                                }
                            },
                            onLongClick = { viewModel.selectAnime(anime.id) },
                            onChangeStatus = { viewModel.changeStatus(anime, it) },
                            onDelete = { viewModel.deleteAnime(anime) },
                        )
                    }
                }
            }
        }
    }
    // The dialogs sit outside the Scaffold and show above it whenever their flags are set.
    if (state.showAddDialog) AddAnimeSheet(viewModel)
    if (showAccountPanel) AccountPanelDialog(onDismiss = { showAccountPanel = false }, onNavigateToScreen = onNavigateToScreen)
    UpdateDialog(viewModel.updateUiState)
    // Shown only when an announcement exists and is no longer pending; closing runs in the
    // screen's scope.
    announcement.current?.takeIf { !announcement.pendingShow }?.let {
        val close: () -> Unit = { scope.launch { viewModel.announcementViewModel.close() } }
        AlertDialog(
            onDismissRequest = close,
            confirmButton = { TextButton(close) { Text(stringResource(R.string.announcement_close)) } },
            title = { Text(it.title) },
            text = { Text(it.content) },
        )
    }
}
