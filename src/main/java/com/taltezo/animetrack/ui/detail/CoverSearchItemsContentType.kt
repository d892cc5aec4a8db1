package com.taltezo.animetrack.ui.detail

/**
 * Turns a per-item content type into an index lookup. index must be within items.
 */
internal class CoverSearchItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
