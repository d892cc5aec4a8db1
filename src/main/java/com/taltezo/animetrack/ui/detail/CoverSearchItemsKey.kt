package com.taltezo.animetrack.ui.detail

/**
 * Turns a per-item key function into an index lookup. p1 must index items.
 */
internal class CoverSearchItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = key(items[p1])
}
