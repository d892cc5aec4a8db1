/*
 * Draws one anime as a card of the home grid and maps each watch status to its label text.
 * AnimeCard shows the cover until the card is selected, then replaces it with two actions: a
 * status menu built from every AnimeStatus entry, and a delete button. statusLabel names each
 * status both in that menu and in the line under the title. The caller owns selection; the card
 * only reports clicks, long presses, the chosen status and delete.
 */
package com.taltezo.animetrack.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus
import com.taltezo.animetrack.ui.detail.CoverImage

/** The label of each watch status. */
internal fun statusLabel(status: AnimeStatus): Int = when (status) {
    // The when has no else branch, so adding an AnimeStatus entry will not compile until it gets a
    // label here.
    AnimeStatus.WATCHING -> R.string.status_watching
    AnimeStatus.COMPLETED -> R.string.status_watched
    AnimeStatus.PLAN_TO_WATCH -> R.string.status_plan_to_watch
    AnimeStatus.DROPPED -> R.string.status_dropped
}

/**
 * One card of the home grid: cover, title and progress. A long press selects it; a selected card
 * shows the change-status and delete actions. [stackCount] above 1 marks a stacked series.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AnimeCard(
    anime: Anime,
    stackCount: Int,
    selected: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onChangeStatus: (AnimeStatus) -> Unit,
    onDelete: () -> Unit,
) {
    // Whether the status menu is open lives only in this card and is never reported to the caller.
    var showStatusMenu by remember { mutableStateOf(false) }
    // The clip comes before combinedClickable, so the press ripple follows the squircle corners.
    // The padding sits inside the clickable area.
    Column(Modifier.clip(SquircleShape(12.dp)).combinedClickable(onLongClick = onLongClick, onClick = onClick).padding(4.dp)) {
        Box(
            Modifier.fillMaxWidth().aspectRatio(0.7f).clip(SquircleShape(12.dp))
                .background(if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant)
        ) {
            // A selected card draws no cover, only the primaryContainer background, so the action
            // buttons sit on a plain colour.
            if (!selected) CoverImage(anime.coverUrl, anime.title, Modifier.fillMaxSize())
            // The badge shows only for stacks of two or more; a stackCount of 1 or 0 shows
            // nothing.
            if (stackCount > 1) {
                Text("$stackCount", Modifier.align(Alignment.TopEnd).padding(6.dp), color = MaterialTheme.colorScheme.primary)
            }
            if (selected) {
                Row(Modifier.align(Alignment.Center)) {
                    // This button only opens the menu; the status changes when a menu item is
                    // picked.
                    IconButton(onClick = { showStatusMenu = true }, content = AnimeCardComposables.changeStatusIcon)
                    IconButton(onClick = onDelete, content = AnimeCardComposables.deleteIcon)
                }
                // The menu is composed only while the card is selected, so it cannot show on an
                // unselected card.
                DropdownMenu(expanded = showStatusMenu, onDismissRequest = { showStatusMenu = false }) {
                    // There is one item per AnimeStatus entry, in declaration order, and the
                    // card's current status is included. Choosing an item closes the menu first,
                    // then reports the status.
                    AnimeStatus.entries.forEach { status ->
                        DropdownMenuItem(
                            text = { Text(stringResource(statusLabel(status))) },
                            onClick = { showStatusMenu = false; onChangeStatus(status) },
                        )
                    }
                }
            }
        }
        // Long titles are cut after two lines with an ellipsis.
        Text(anime.title, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
        // For example, 3 watched out of 12 reads "3/12 · " followed by the status label. A total
        // of 0 prints as "3/0".
        Text(
            "${anime.watchedEpisodes}/${anime.totalEpisodes} · ${stringResource(statusLabel(anime.status))}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
