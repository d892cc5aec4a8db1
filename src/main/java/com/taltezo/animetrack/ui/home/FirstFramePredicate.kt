package com.taltezo.animetrack.ui.home

/** 谓词：等待 true（也就是 firstFrameRendered 变为 true） */
internal class FirstFramePredicate {
    suspend operator fun invoke(value: Boolean): Boolean {
    // true ends the wait in first, and false keeps waiting.
    return value
}
}
