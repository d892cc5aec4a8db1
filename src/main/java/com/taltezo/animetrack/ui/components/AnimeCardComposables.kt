/*
 * Provides two 24.dp action icons for an anime card as singleton composable lambdas, each with a
 * localized content description for accessibility.
 */
package com.taltezo.animetrack.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.taltezo.animetrack.R

internal object AnimeCardComposables {
    /**
     * Tints are read from the theme at composition time, primary for edit and error for delete, so
     * the destructive action stands out and both icons follow the active color scheme.
     */
    val changeStatusIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Edit, contentDescription = stringResource(R.string.anime_card_change_status),
            modifier = Modifier.size(24.dp), tint = MaterialTheme.colorScheme.primary)
    }
    val deleteIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Delete, contentDescription = stringResource(R.string.common_delete),
            modifier = Modifier.size(24.dp), tint = MaterialTheme.colorScheme.error)
    }
}
