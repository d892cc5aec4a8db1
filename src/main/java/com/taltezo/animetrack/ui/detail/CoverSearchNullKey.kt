package com.taltezo.animetrack.ui.detail

/**
 * Maps any item to null and ignores it.
 */
internal object CoverSearchNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
