package com.taltezo.animetrack.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.ImportResult

/**
 * Shows a confirmation dialog summarising a pending import: a non-zero count per watch status, an
 * optional duplicate warning and the number of entries that will be added. It keeps no state, so
 * the caller must stop composing it after either callback runs.
 */
@Composable
fun ImportPreviewDialog(
    importResult: ImportResult,
    duplicateCount: Int,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Tapping outside, pressing back and the cancel button all call onDismiss, while only the
    // confirm button calls onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm, content = ImportPreviewDialogComposables.confirmButton) },
        dismissButton = { TextButton(onClick = onDismiss, content = ImportPreviewDialogComposables.cancelButton) },
        title = ImportPreviewDialogComposables.titleText,
        text = {
            Column {
                Text(
                    stringResource(R.string.import_preview_detected),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp
                )
                Spacer(modifier = Modifier.height(16.dp))

                // Each status row appears only when its count is above zero, so with all four at
                // zero the body shows just the heading, any duplicate warning and the total.
                if (importResult.watchingCount > 0) {
                    StatRow(stringResource(R.string.import_preview_watching), importResult.watchingCount)
                }
                if (importResult.completedCount > 0) {
                    StatRow(stringResource(R.string.status_watched), importResult.completedCount)
                }
                if (importResult.plannedCount > 0) {
                    StatRow(stringResource(R.string.import_preview_planned), importResult.plannedCount)
                }
                if (importResult.droppedCount > 0) {
                    StatRow(stringResource(R.string.import_preview_dropped), importResult.droppedCount)
                }
                // The warning uses the theme's error colour and appears only for a positive
                // duplicateCount, so its spacer is skipped along with it.
                if (duplicateCount > 0) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        stringResource(R.string.import_preview_duplicate, duplicateCount),
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 13.sp
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))
                // The total comes from the list size, not from the sum of the four status counts;
                // for example, 50 entries with 8 duplicates displays 42.
                val importableCount = importResult.animes.size - duplicateCount
                Text(
                    stringResource(R.string.import_preview_total, importableCount),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        },
        shape = SquircleShape(24.dp)
    )
}

/**
 * Draws one label and count pair as a full-width row, used only by the status rows above.
 */
@Composable
private fun StatRow(label: String, count: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With weight(1f) the label takes all spare width, which pushes the count text to the
        // trailing edge.
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp
        )
        // The count goes through a formatted string resource rather than being shown as a raw
        // number.
        Text(
            stringResource(R.string.import_preview_count, count),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
