/*
 * Shows the timeline page from the repository's flow of all anime. On each recomposition the
 * current list is split into anime being watched and completed anime that have a finish date, and
 * the completed ones are grouped by calendar year and month. When both groups are empty, an
 * empty-state message takes the list's place under the title. Otherwise a lazy list shows headers
 * with rows under them, and a tap on a row passes that anime's id to onAnimeClick.
 */
package com.taltezo.animetrack.ui.timeline

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus
import java.util.Calendar

/** The timeline page: what is being watched, then finished anime by the month they were finished, newest first. */
@Composable
fun TimelineScreen(onAnimeClick: (Int) -> Unit) {
    // remember keeps one flow across recompositions, so collection is not restarted each time.
    // Until the first emission arrives, the empty list shows the empty state.
    val animes by remember { AppContainer.animeRepository.getAllAnimes() }.collectAsState(initial = emptyList())
    val watching = animes.filter { it.status == AnimeStatus.WATCHING }
    // Sorting comes before groupBy because groupBy keeps the order of first appearance for both
    // keys and items. Months and the anime within each month therefore run newest first. The key
    // uses the default time zone, and Calendar.MONTH counts from zero, so a finish on 5 March 2024
    // gives (2024, 3). Completed anime without a finish date are left out.
    val finishedByMonth = animes.filter { it.status == AnimeStatus.COMPLETED && it.finishDate != null }
        .sortedByDescending { it.finishDate }
        .groupBy { Calendar.getInstance().apply { timeInMillis = it.finishDate!! }.let { c -> c[Calendar.YEAR] to c[Calendar.MONTH] + 1 } }
    Column(Modifier.fillMaxSize()) {
        Text(stringResource(R.string.nav_timeline), Modifier.padding(16.dp), style = MaterialTheme.typography.headlineSmall)
        // return@Column leaves only this Column's lambda, so the title stays above the empty-state
        // message.
        if (watching.isEmpty() && finishedByMonth.isEmpty()) {
            Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                Text(stringResource(R.string.timeline_empty_title), style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.timeline_empty_hint), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            return@Column
        }
        LazyColumn(Modifier.fillMaxSize()) {
            if (watching.isNotEmpty()) {
                item { TimelineHeader(stringResource(R.string.timeline_watching)) }
                // An anime has one status and at most one finish month, so each id appears only
                // once across all sections, as lazy-list keys require.
                items(watching, key = { it.id }) { TimelineEntry(it, stringResource(R.string.timeline_watching_status), onAnimeClick) }
            }
            finishedByMonth.forEach { (month, finished) ->
                item { TimelineHeader(stringResource(R.string.timeline_month_format, month.first, month.second)) }
                items(finished, key = { it.id }) { TimelineEntry(it, null, onAnimeClick) }
            }
        }
    }
}

@Composable
private fun TimelineHeader(text: String) {
    Text(text, Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall)
}

@Composable
private fun TimelineEntry(anime: Anime, status: String?, onClick: (Int) -> Unit) {
    // Completed rows pass a null status, so they get no supporting line; every row shows watched
    // against total episodes at the end.
    ListItem(
        headlineContent = { Text(anime.title) },
        modifier = Modifier.clickable { onClick(anime.id) },
        supportingContent = status?.let { { Text(it) } },
        trailingContent = { Text(stringResource(R.string.timeline_progress_format, anime.watchedEpisodes, anime.totalEpisodes)) },
    )
}
