/*
 * Provides a reusable scroll-to-top icon as a composable lambda value. It uses the rounded
 * vertical-align-top vector, a localized content description for accessibility, and the theme's
 * on-surface-variant tint.
 */
package com.taltezo.animetrack.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.VerticalAlignTop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.taltezo.animetrack.R

internal val scrollToTopIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.VerticalAlignTop,
        contentDescription = stringResource(R.string.home_scroll_to_top),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
