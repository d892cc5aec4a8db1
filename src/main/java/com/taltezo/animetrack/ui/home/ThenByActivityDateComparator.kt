/*
 * Adds a tie-breaker to any base comparator: entries that base treats as equal are ordered by
 * latest activity, newest first.
 */
package com.taltezo.animetrack.ui.home

import com.taltezo.animetrack.model.Anime
import kotlin.comparisons.compareValues

/** 先按 base 排序，平局时：有进度取 lastProgressAt，否则 startDate，越新排在越前 */
public class ThenByActivityDateComparator(private val base: Comparator<Anime>) : Comparator<Anime> {
    override fun compare(o1: Anime, o2: Anime): Int {
        val n = base.compare(o1, o2)
        // A non-zero base result decides on its own, so activity dates only order entries within a
        // base tie.
        if (n != 0) return n
        val d1 = o2.lastProgressAt ?: o2.startDate ?: Long.MIN_VALUE
        val d2 = o1.lastProgressAt ?: o1.startDate ?: Long.MIN_VALUE
        // Long.MIN_VALUE places entries with no progress or start date last among ties.
        return compareValues(d1, d2)
    }
}
