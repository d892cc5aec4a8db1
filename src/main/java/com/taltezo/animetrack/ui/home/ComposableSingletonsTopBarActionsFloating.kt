/*
 * Holds two shared composable icons, a 20dp muted clear icon and a back arrow that mirrors in
 * right-to-left layouts, each built once as a val on the object so the same lambda instance is
 * reused on recomposition. They match clearIcon and backIcon in ComposableSingletonsHomeScreen
 * exactly, so a visual change to one pair has to be copied to the other to keep them alike.
 */
package com.taltezo.animetrack.ui.home

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.taltezo.animetrack.R

internal object ComposableSingletonsTopBarActionsFloating {
    internal val clearIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = stringResource(R.string.common_clear),
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    internal val backIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(R.string.home_close_search),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
}
