/*
 * Renders the search result at the given index as a lazy-list row whose click is bound to the
 * selection callback.
 */
package com.taltezo.animetrack.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.taltezo.animetrack.model.SearchResult

@Composable
fun LazyItemScope.MatchResultListItem(
    index: Int,
    items: List<SearchResult>,
    onSelectResult: (SearchResult) -> Unit,
) {
    val result = items[index]
    // The handler is rebuilt only when the callback or the result changes.
    val onClick = remember(onSelectResult, result) { MatchDialogSelectResult(onSelectResult, result) }
    MatchResultItem(result = result, onClick = onClick)
}
