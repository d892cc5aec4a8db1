package com.taltezo.animetrack.ui.detail

/**
 * Maps any item to null and ignores p1.
 */
internal object MatchDialogNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
