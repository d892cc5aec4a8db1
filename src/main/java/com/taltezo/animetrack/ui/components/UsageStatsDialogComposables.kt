/*
 * Supplies the close button content and bold title for a usage statistics dialog as singleton
 * composable lambdas, with text resolved through stringResource each time they compose.
 */
package com.taltezo.animetrack.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.taltezo.animetrack.R

internal object UsageStatsDialogComposables {
    val closeButton: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_close)) }
    val titleText: @Composable () -> Unit = {
        Text(stringResource(R.string.usage_stats_title), fontWeight = FontWeight.Bold)
    }
}
