/*
 * Shows a weekly airing board: a tab row of weekdays above a horizontal pager with one page per
 * weekday. The selected weekday lives in ScheduleViewModel and is kept in step with the pager both
 * ways. A tab tap writes the view model, and a weekday change scrolls the pager. When the pager
 * stops scrolling, it reports its page through a collector. Each page filters the view model's
 * full anime list itself and shows either a grid of CoverCards or a no-update message.
 */
package com.taltezo.animetrack.ui.schedule

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.taltezo.animetrack.R
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.ui.detail.CoverImage
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * Resource ids of the tab labels in page order; its size, 7, sets the pager's page count, and
 * index i is the weekday shown on page i.
 */
private val weekdayNames = listOf(
    R.string.schedule_weekday_1, R.string.schedule_weekday_2, R.string.schedule_weekday_3,
    R.string.schedule_weekday_4, R.string.schedule_weekday_5, R.string.schedule_weekday_6,
    R.string.schedule_weekday_7,
)

/** The schedule board: one page a weekday, each a grid of the anime that air that day. */
@Composable
fun ScheduleScreen(
    onAnimeClick: (Int) -> Unit,
    viewModel: ScheduleViewModel = viewModel { ScheduleViewModel(AppContainer.animeRepository) },
) {
    val selectedWeekday by viewModel.selectedWeekday.collectAsState()
    val animes by viewModel.animes.collectAsState()
    // initialPage is only read when the state is first created; later weekday changes reach the
    // pager through the effect keyed on selectedWeekday.
    val pagerState = rememberPagerState(initialPage = selectedWeekday) { weekdayNames.size }
    // Keyed on the pager state, so one collection runs while the screen stays composed;
    // snapshotFlow also emits the starting false, so the first page is reported once before any
    // swipe.
    LaunchedEffect(pagerState) {
        // The page is reported each time scrolling stops; the collector skips it if a scroll has begun since.
        snapshotFlow { pagerState.isScrollInProgress }.filter { !it }.map { pagerState.currentPage }
            .collect(ScheduleWeekdayCollector(pagerState, viewModel))
    }
    // Runs again on each weekday change; skipping when settledPage already matches avoids a scroll
    // once a swipe has already come to rest on that page.
    LaunchedEffect(selectedWeekday) {
        if (pagerState.settledPage != selectedWeekday) scrollToWeekday(pagerState, selectedWeekday)
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            ComposableSingletonsScheduleScreen.header()
            Spacer(Modifier.weight(1f))
            ComposableSingletonsScheduleScreen.calendarIcon()
        }
        PrimaryScrollableTabRow(selectedTabIndex = selectedWeekday, edgePadding = 16.dp) {
            // Each tab's index is its weekday, so tapping tab 2 stores weekday 2 and the effect
            // above then scrolls the pager to page 2.
            weekdayNames.forEachIndexed { weekday, name ->
                Tab(
                    selected = weekday == selectedWeekday,
                    onClick = { viewModel.selectWeekday(weekday) },
                    text = { Text(stringResource(name)) },
                )
            }
        }
        // Page p keeps anime whose airWeekday is p + 1, so page 0 holds weekday 1; the filter runs
        // over the whole list each time a page composes.
        HorizontalPager(pagerState, Modifier.weight(1f)) { page ->
            // Bangumi numbers weekdays from 1; finished anime no longer air.
            val airing = animes.filter { it.airWeekday == page + 1 && !it.isFinished }
            // A day with nothing airing shows a spacer and a message naming that weekday; so does
            // every day before the repository's first list arrives.
            if (airing.isEmpty()) {
                LazyColumn(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                    item(content = ComposableSingletonsScheduleScreen.spacer16dp)
                    item {
                        Text(
                            stringResource(R.string.schedule_no_update_format, stringResource(weekdayNames[page])),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            } else {
                AnimeCoverGrid(airing, onAnimeClick)
            }
        }
    }
}

@Composable
private fun AnimeCoverGrid(animes: List<Anime>, onClick: (Int) -> Unit) {
    // Widened to List<Any?> so the key, span and content-type helpers can all be handed the same
    // list.
    val items: List<Any?> = animes
    val itemContent = AnimeCoverGridItemContent(animes, onClick)
    // Adaptive fits as many columns of at least 104 dp as the width allows: with 328 dp left
    // inside the 16 dp padding, (328 + 12) / (104 + 12) rounds down to 2 columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(104.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Keys come from Anime.id, so ids must be unique within one page, since lazy grids reject
        // duplicate keys; every cover takes a single cell.
        @Suppress("UNCHECKED_CAST")
        items(
            count = animes.size,
            key = AnimeCoverGridKey({ (it as Anime).id }, items) as (Int) -> Any,
            span = AnimeCoverGridSpan({ _, _ -> GridItemSpan(1) }, items),
            contentType = AnimeCoverGridContentType(AnimeCoverGridKeyDefault, items),
        ) { index -> itemContent(this, index) }
    }
}

/** A cover with the title under it; it shrinks a little while pressed. */
@Composable
fun CoverCard(anime: Anime, onClick: () -> Unit) {
    // One source feeds both clickable and the press collector below, so the collector, which holds
    // isPressed, sees the same presses the click handler does.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = remember { mutableStateOf(false) }
    LaunchedEffect(interactionSource) {
        interactionSource.interactions.collect(CoverCardPressCollector(isPressed))
    }
    // Animates between 1 and 0.95; graphicsLayer scales only the drawing, so a pressed card does
    // not shift its neighbours in the grid.
    val scale by animateFloatAsState(if (isPressed.value) 0.95f else 1f, label = "coverCardScale")
    Column(
        Modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .clickable(interactionSource, LocalIndication.current, onClick = onClick)
    ) {
        // Width fills the cell and aspectRatio 0.7 makes height width / 0.7, so a 158 dp cell
        // gives a cover about 226 dp tall.
        CoverImage(anime.coverUrl, anime.title, Modifier.fillMaxWidth().aspectRatio(0.7f).clip(RoundedCornerShape(12.dp)))
        Text(
            anime.title,
            maxLines = 2,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(top = 6.dp),
        )
    }
}
