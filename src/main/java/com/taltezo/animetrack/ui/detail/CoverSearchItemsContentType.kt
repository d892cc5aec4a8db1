package com.taltezo.animetrack.ui.detail

/**
 * Turns a per-item content type into an index lookup. p1 must index items.
 */
internal class CoverSearchItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
