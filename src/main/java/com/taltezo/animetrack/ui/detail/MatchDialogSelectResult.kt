/*
 * Binds one search result to the selection callback, giving a no-argument handler that reports
 * that result.
 */
package com.taltezo.animetrack.ui.detail

import com.taltezo.animetrack.model.SearchResult

internal class MatchDialogSelectResult(
    private val onSelectResult: (SearchResult) -> Unit,
    private val result: SearchResult,
) : () -> Unit {
    override fun invoke() = onSelectResult(result)
}
