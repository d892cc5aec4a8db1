/*
 * Shows a dialog with usage statistics for a period the user picks from three tabs: today, this
 * month and this year. Picking a tab sets `period`. That selects which repository flow feeds
 * `stats`, and AnimatedContent slides the figures. Moving to a later tab in the DAY, MONTH, YEAR
 * order brings new content in from the right by a quarter of its width; moving to an earlier tab
 * brings it in from the left. On opening, the dialog adds the time elapsed since the session start
 * to the repository. The total anime count comes from the database list and does not depend on the
 * period.
 */
package com.taltezo.animetrack.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.StatsPeriod
import com.taltezo.animetrack.data.UsageStats
import com.taltezo.animetrack.di.AppContainer

import kotlin.math.ceil

import kotlinx.coroutines.launch

@Composable
fun UsageStatsDialog(onDismiss: () -> Unit) {
    // Kept in remember so every recomposition uses the same repository reference.
    val repository = remember { AppContainer.usageStatsRepository }
    val scope = rememberCoroutineScope()

    var period by remember { mutableStateOf(StatsPeriod.DAY) }
    // Changing the tab gives collectAsState the flow for the new period. The empty UsageStats() is
    // only the value shown before any emission arrives.
    val stats by repository.getStats(period).collectAsState(initial = UsageStats())
    // Remembered so that recompositions keep collecting one DAO flow rather than asking for a new
    // one each time.
    val animesFlow = remember { AppContainer.animeDatabase.animeDao().getAllAnimes() }
    val animes by animesFlow.collectAsState(initial = emptyList())

    // Runs once each time the dialog enters composition and adds the seconds elapsed since session
    // start, then moves the start past them so a later opening adds only the new time. For
    // example, a start 90,500 ms ago adds 90, because integer division drops the remainder.
    LaunchedEffect(Unit) {
        // Runs in the scope remembered by this dialog, so the write is cancelled if the dialog
        // leaves composition before it finishes.
        scope.launch {
            val sessionStart = AppContainer.sessionStartTime
            // A start time of zero or less skips the update entirely.
            if (sessionStart > 0L) {
                val usageSeconds = (System.currentTimeMillis() - sessionStart) / 1000
                // Under five whole seconds, nothing is written and the start time stays put. The
                // short span is therefore counted by a later opening once it reaches five seconds.
                if (usageSeconds >= 5) {
                    // The start advances by whole seconds only. The leftover milliseconds (500 in
                    // the 90,500 ms case) stay uncounted and roll into the next measurement.
                    AppContainer.sessionStartTime = sessionStart + usageSeconds * 1000
                    repository.addUsageSeconds(usageSeconds)
                }
            }
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_confirm)) }
        },
        title = { Text(stringResource(R.string.usage_stats_title)) },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Unified Tabs
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each tab takes weight 1f, so the three tabs split the row width equally.
                    StatsPeriodTab(
                        label = stringResource(R.string.usage_stats_today),
                        selected = period == StatsPeriod.DAY,
                        onClick = { period = StatsPeriod.DAY },
                        modifier = Modifier.weight(1f)
                    )
                    StatsPeriodTab(
                        label = stringResource(R.string.usage_stats_this_month),
                        selected = period == StatsPeriod.MONTH,
                        onClick = { period = StatsPeriod.MONTH },
                        modifier = Modifier.weight(1f)
                    )
                    StatsPeriodTab(
                        label = stringResource(R.string.usage_stats_this_year),
                        selected = period == StatsPeriod.YEAR,
                        onClick = { period = StatsPeriod.YEAR },
                        modifier = Modifier.weight(1f)
                    )
                }

                // Animated Stats Display
                AnimatedContent(
                    targetState = period,
                    transitionSpec = {
                        val index = listOf(StatsPeriod.DAY, StatsPeriod.MONTH, StatsPeriod.YEAR)
                        val direction = if (index.indexOf(targetState) > index.indexOf(initialState)) 1 else -1
                        (slideInHorizontally(initialOffsetX = { it * direction / 4 }) + fadeIn())
                            .togetherWith(slideOutHorizontally(targetOffsetX = { -it * direction / 4 }) + fadeOut())
                    },
                    label = "statsTransition"
                ) { targetPeriod ->
                    Column {
                        // The five rows read the current `stats` and `animes` values, so they
                        // refresh whenever either flow emits.
                        StatsItem(stringResource(R.string.usage_stats_open_count), stringResource(R.string.usage_stats_times, stats.openCount))
                        // Seconds are shown as minutes rounded up, so 61 seconds gives
                        // ceil(1.0167) = 2 minutes. Zero or negative seconds show 0.
                        StatsItem(stringResource(R.string.usage_stats_usage_duration), stringResource(R.string.usage_stats_minutes, if (stats.usageSeconds > 0) ceil(stats.usageSeconds / 60.0).toInt() else 0))
                        StatsItem(stringResource(R.string.usage_stats_added_anime), stringResource(R.string.usage_stats_count, stats.addedAnime))
                        StatsItem(stringResource(R.string.usage_stats_completed_anime), stringResource(R.string.usage_stats_count, stats.completedAnime))
                        // This counts every anime in the database list, whatever tab is selected.
                        StatsItem(stringResource(R.string.usage_stats_total_anime), stringResource(R.string.usage_stats_count, animes.size))
                    }
                }
            }
        },
        shape = SquircleShape(24.dp)
    )
}

@Composable
private fun StatsPeriodTab(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Dark mode is taken from the theme background's weighted brightness, not from a system flag.
    // Black scores 0 and counts as dark; white scores 1.0 and counts as light.
    val isDarkMode = MaterialTheme.colorScheme.background.luminance() < 0.5f
    // Light Mode Colors
    val selectedBgLight = Color(0xFF1A1A1A)
    val unselectedBgLight = Color(0xFFF0F0F0)
    val selectedTextLight = Color.White
    val unselectedTextLight = Color(0xFF666666)

    // Dark Mode Colors
    val selectedBgDark = Color(0xFFE0E0E0)
    val unselectedBgDark = Color(0xFF1A1A1A)
    val selectedTextDark = Color.Black
    val unselectedTextDark = Color(0xFFBDBDBD)

    // The selected tab swaps its contrast between modes. In light mode it has a near-black fill
    // with white text; in dark mode it has a light grey fill with black text.
    val bgColor = if (isDarkMode) {
        if (selected) selectedBgDark else unselectedBgDark
    } else {
        if (selected) selectedBgLight else unselectedBgLight
    }

    val textColor = if (isDarkMode) {
        if (selected) selectedTextDark else unselectedTextDark
    } else {
        if (selected) selectedTextLight else unselectedTextLight
    }

    // Clipping comes before background and clickable, so both the fill and the touch feedback
    // follow the rounded shape. Padding comes last, so the vertical padding lies inside the
    // clickable area.
    Box(
        modifier = modifier
            .clip(SquircleShape(8.dp))
            .background(bgColor)
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // fillMaxWidth together with TextAlign.Center keeps the label centred across the full
        // weighted width of the tab.
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            color = textColor,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

// Perceived brightness from weighted RGB channels
private fun Color.luminance(): Float = red * 0.299f + green * 0.587f + blue * 0.114f

/**
 * Draws one statistic as a label on the left and its value on the right.
 */
@Composable
private fun StatsItem(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Weight 1f lets the label take all the width the value does not need, which pushes the
        // value to the row's end edge.
        Text(
            label,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            value,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
