/*
 * Holds the title and the confirm and cancel button content for an import preview dialog as
 * singleton composable lambdas; the title is set in medium weight, and the RowScope receivers
 * match button content slots.
 */
package com.taltezo.animetrack.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.taltezo.animetrack.R

internal object ImportPreviewDialogComposables {
    val titleText: @Composable () -> Unit = {
        Text(stringResource(R.string.import_preview_title), fontWeight = FontWeight.Medium)
    }
    val confirmButton: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.import_preview_confirm)) }
    val cancelButton: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_cancel)) }
}
