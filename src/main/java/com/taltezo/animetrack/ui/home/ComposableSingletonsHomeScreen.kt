/*
 * Provides shared composable lambdas for icons, labels and placeholders: clear, back, search, add,
 * scroll-to-top and filter icons, a search hint, action texts, a bottom-sheet drag handle and an
 * empty-category message. Each lambda is a val on an object, so it is built once and the same
 * instance can be passed into slot parameters on every recomposition. Colors, sizes and text are
 * read from MaterialTheme and string resources during composition, so they track the active theme
 * and locale. The object-level opt-in lets any member use Material3 APIs marked experimental.
 */
package com.taltezo.animetrack.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.FilterList
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.VerticalAlignTop
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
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
import com.taltezo.animetrack.ui.components.SquircleShape

@OptIn(ExperimentalMaterial3Api::class)
internal object ComposableSingletonsHomeScreen {
    internal val blank: @Composable () -> Unit = @Composable {}

    /**
     * Kept small at 20dp with the muted onSurfaceVariant tint; its content description is what
     * accessibility services read for the button.
     */
    internal val clearIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = stringResource(R.string.common_clear),
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * Uses the auto-mirrored arrow so it flips in right-to-left layouts, and sets no size
     * modifier, so the Icon default size applies.
     */
    internal val backIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(R.string.home_close_search),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    internal val searchIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = stringResource(R.string.common_search),
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * At 26dp and tinted primary, this add icon is larger than fabAddIcon below.
     */
    internal val barAddIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.Add,
            contentDescription = stringResource(R.string.home_add_anime),
            modifier = Modifier.size(26.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * Unlike barAddIcon it sets no tint, so Icon takes LocalContentColor from its surroundings,
     * such as the content color of the button that hosts it.
     */
    internal val fabAddIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.Add,
            contentDescription = stringResource(R.string.home_add_anime),
            modifier = Modifier.size(24.dp)
        )
    }

    internal val toTopIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.VerticalAlignTop,
            contentDescription = stringResource(R.string.home_scroll_to_top),
            modifier = Modifier.size(24.dp)
        )
    }

    /** 拖拽手柄 */
    internal val dragHandle: @Composable () -> Unit = @Composable {
        // The Box adds 12dp of space above the handle; the handle is 32 by 4dp with a 2dp corner
        // size, half of its height, and is drawn in the outline color.
        Box(
            modifier = Modifier.padding(top = 12.dp),
            contentAlignment = androidx.compose.ui.Alignment.TopStart
        ) {
            BottomSheetDefaults.DragHandle(
                width = 32.dp,
                height = 4.dp,
                shape = SquircleShape(2.dp),
                color = MaterialTheme.colorScheme.outline
            )
        }
    }

    /**
     * The hint uses onSurfaceVariant at 60% alpha, so it looks fainter than text the user has
     * typed.
     */
    internal val hintText: @Composable () -> Unit = @Composable {
        Text(
            text = stringResource(R.string.home_search_anime_hint),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
        )
    }

    /**
     * contentDescription is null, so accessibility services treat this icon as decorative, unlike
     * searchIcon above, which is announced.
     */
    internal val fieldSearchIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * The RowScope text lambdas fit row slots such as button content; cancel and save share a 16sp
     * medium-weight style, while this manual-add label is 14sp in the primary color.
     */
    internal val manualAddText: @Composable (RowScope.() -> Unit) = { Text(
        text = stringResource(R.string.home_manual_add),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 14.sp
    ) }

    internal val cancelText: @Composable (RowScope.() -> Unit) = { Text(
        text = stringResource(R.string.common_cancel),
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium
    ) }

    internal val saveText: @Composable (RowScope.() -> Unit) = { Text(
        text = stringResource(R.string.common_save),
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium
    ) }

    /**
     * Muted onSurfaceVariant tint at 22dp, the same size as searchIcon, with a description so the
     * filter control is announced.
     */
    internal val filterIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.FilterList,
            contentDescription = stringResource(R.string.home_filter),
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /** 当前分类下没有番剧时的占位 */
    internal val emptyText: @Composable LazyGridItemScope.() -> Unit = @Composable {
        // The LazyGridItemScope receiver makes this the content of a lazy grid item; fillMaxWidth
        // plus Center alignment keeps the message horizontally centered, and 48dp top padding
        // moves it down from the top of the item.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 48.dp),
            contentAlignment = androidx.compose.ui.Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.home_no_anime_in_category),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}
