/*
 * Draws one cover-search row of a lazy list by index and gives the row a click callback bound to
 * that row's result.
 */
package com.taltezo.animetrack.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.taltezo.animetrack.model.SearchResult

internal class CoverSearchItemContent(
    private val items: List<SearchResult>,
    private val onSelectResult: (SearchResult) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val result = items[i]
        // This is keyed on both the callback and the result, so the lambda is rebuilt only when
        // either one changes.
        val selectResult = remember(onSelectResult, result) { { onSelectResult(result) } }
        CoverSearchResultItem(result, selectResult)
    }
}
