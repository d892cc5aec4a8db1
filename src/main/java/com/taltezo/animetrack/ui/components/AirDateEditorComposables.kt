/*
 * Supplies the year and month field labels and the cancel and OK button content for an air-date
 * editor as singleton composable lambdas whose text is resolved with stringResource at
 * composition.
 */
package com.taltezo.animetrack.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.taltezo.animetrack.R

internal object AirDateEditorComposables {
    val yearLabel: @Composable () -> Unit = { Text(stringResource(R.string.detail_year_label)) }
    val monthLabel: @Composable () -> Unit = { Text(stringResource(R.string.detail_month_label)) }
    val cancelButton: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_cancel)) }
    val okButton: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_ok)) }
}
