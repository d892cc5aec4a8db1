/*
 * Holds fixed pieces of the update-notification screen UI as stored composable lambdas, so a
 * screen can pass the same instances into slots instead of creating new lambdas on each
 * recomposition. Every lambda except spacer4dp reads its strings from resources when it is
 * composed, so the text follows the current locale. The lambdas share no state and can be used in
 * any order.
 */
package com.taltezo.animetrack.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.taltezo.animetrack.R

/**
 * Shared composable lambdas used by the update notification screen.
 */
object ComposableSingletonsUpdateNotificationScreen {
    /**
     * The RowScope receiver lets this fill a row-scoped slot such as a button label, though it
     * uses no RowScope members.
     */
    internal val cancelText: @Composable (RowScope.() -> Unit) =
        @Composable { androidx.compose.material3.Text(text = stringResource(id = R.string.common_cancel)) }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and the content description gives
     * screen readers a label.
     */
    internal val backIcon: @Composable (() -> Unit) =
        @Composable {
            androidx.compose.material3.Icon(
                imageVector =
                    androidx.compose.material.icons.Icons.AutoMirrored.Rounded
                        .ArrowBack,
                contentDescription = stringResource(id = R.string.common_back),
            )
        }

    /**
     * The LazyItemScope receiver matches lazy list item content, so this can be passed directly as
     * an item.
     */
    internal val spacer4dp: @Composable (LazyItemScope.() -> Unit) =
        @Composable { androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(4.dp)) }

    /**
     * Emits three sibling nodes with no wrapping layout, so the hosting item decides how they are
     * arranged.
     */
    internal val timeHeader: @Composable (LazyItemScope.() -> Unit) =
        @Composable {
            androidx.compose.material3.Text(
                text = stringResource(id = R.string.update_notif_time),
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // A 2dp gap separates the 15sp heading from the smaller 12sp description.
            androidx.compose.foundation.layout.Spacer(
                modifier = Modifier.height(2.dp),
            )
            androidx.compose.material3.Text(
                text = stringResource(id = R.string.update_notif_time_desc),
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

    /**
     * Has the same shape as cancelText, so either can fill a row-scoped confirm or dismiss slot.
     */
    internal val okText: @Composable (RowScope.() -> Unit) =
        @Composable { androidx.compose.material3.Text(text = stringResource(id = R.string.common_ok)) }

    internal val pickerTitle: @Composable (() -> Unit) =
        @Composable {
            androidx.compose.material3.Text(
                text =
                    androidx.compose.ui.res
                        .stringResource(R.string.update_notif_select_time),
                fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
            )
        }

    /**
     * headlineSmall supplies the size, and fontWeight overrides the style's weight with SemiBold.
     */
    internal val titleText: @Composable (() -> Unit) =
        @Composable {
            androidx.compose.material3.Text(
                text =
                    androidx.compose.ui.res
                        .stringResource(R.string.update_notif_title),
                fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
                style =
                    androidx.compose.material3.MaterialTheme.typography.headlineSmall,
            )
        }
}
