/*
 * Shares no-op composable lambdas that are created once, so callers pass a stable instance instead
 * of a new empty lambda.
 */
package com.taltezo.animetrack.ui.components

import androidx.compose.runtime.Composable

internal object MarkdownTextComposables {
    // Slot content that renders nothing
    val emptyContent: @Composable () -> Unit = {}
    val emptyContentAlt: @Composable () -> Unit = {}
}
