/*
 * Adapts a span function that takes an item into one that takes an index. It looks up items[index]
 * on each call and passes the scope through unchanged, so an out-of-range index throws.
 */
package com.taltezo.animetrack.ui.schedule

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class AnimeCoverGridSpan(
    private val span: Function2<LazyGridItemSpanScope, Any?, GridItemSpan>,
    private val items: List<Any?>,
): Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    @JvmSynthetic
    override operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan
        = span(scope, items[index])
}
