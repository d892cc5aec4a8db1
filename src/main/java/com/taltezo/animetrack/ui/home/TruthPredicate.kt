/*
 * Returns its input unchanged, so a first { } wait ends on true.
 */
package com.taltezo.animetrack.ui.home

/** 谓词：等待 true */
internal class TruthPredicate {
    suspend operator fun invoke(value: Boolean): Boolean {
    return value
}
}
