/*
 * Holds the schedule screen's fixed composable pieces as lambdas, created once in an object: a
 * header, a calendar icon and a 16 dp list spacer. ScheduleScreen can then call or pass the same
 * instances on every recomposition. None of them reads anything beyond string resources and the
 * current MaterialTheme, which is why they can live outside any composable.
 */
package com.taltezo.animetrack.ui.schedule

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.taltezo.animetrack.R

/**
 * Quiets the warning about spacer16dp's LazyItemScope receiver, which its body never uses.
 */
@Suppress("UnusedReceiverParameter")
internal object ComposableSingletonsScheduleScreen {
    /**
     * Title above a smaller 13 sp subtitle set 2 dp lower; ScheduleScreen puts it at the start of
     * its top row, with the calendar icon pushed to the far end.
     */
    internal val header: @Composable () -> Unit = {
        Column {
            Text(
                text = stringResource(R.string.schedule_board_title),
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                text = stringResource(R.string.schedule_weekly_overview),
                fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }

    /**
     * Calendar icon. It keeps a content description so accessibility services still announce the
     * schedule preview.
     */
    internal val calendarIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.CalendarMonth,
            contentDescription = stringResource(R.string.schedule_preview),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * Fixed 16 dp gap emitted as a lazy list item, so it can only run inside a LazyItemScope.
     */
    internal val spacer16dp: @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit =
        { Spacer(Modifier.height(16.dp)) }

}
