/*
 * Holds the label, placeholder, stepper icon and button content for an add-anime form as
 * composable lambdas stored once in a singleton object, so callers get the same lambda instance on
 * every recomposition instead of a new one. Text is looked up with stringResource when each lambda
 * composes, so it follows the current locale.
 */
package com.taltezo.animetrack.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.taltezo.animetrack.R

internal object AddAnimeFormComposables {
    val addAnimeTitleLabel: @Composable () -> Unit = { Text(stringResource(R.string.add_anime_title_label)) }
    val addAnimeTitlePlaceholder: @Composable () -> Unit = { Text(stringResource(R.string.add_anime_title_placeholder)) }
    val addAnimeNotes: @Composable () -> Unit = { Text(stringResource(R.string.add_anime_notes)) }
    val addAnimeNotesPlaceholder: @Composable () -> Unit = { Text(stringResource(R.string.add_anime_notes_placeholder)) }

    /**
     * Both stepper icons share a 20.dp size and carry a content description, so screen readers can
     * announce the decrease and increase actions.
     */
    val addAnimeDecreaseIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Remove, contentDescription = stringResource(R.string.add_anime_decrease), modifier = Modifier.size(20.dp))
    }
    val addAnimeIncreaseIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Add, contentDescription = stringResource(R.string.add_anime_increase), modifier = Modifier.size(20.dp))
    }

    /**
     * The RowScope receiver lets these lambdas go straight into slots typed RowScope.() -> Unit,
     * such as Material 3 button content; the clear variants are dimmed with onSurfaceVariant at
     * 12.sp.
     */
    val clearButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_clear), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
    }
    val okButton: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_ok)) }
    val okButtonAlt: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_ok)) }
    val clearButtonAlt: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_clear), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
    }
}
