/*
 * Orders anime by latest activity, newest first, using the last progress time or else the start
 * date; entries with neither sort last.
 */
package com.taltezo.animetrack.ui.home

import com.taltezo.animetrack.model.Anime
import kotlin.comparisons.compareValues

/** 按活动时间降序：有进度取 lastProgressAt，否则 startDate，越新排在越前 */
public class ActivityDateDescendingComparator : Comparator<Anime> {
    override fun compare(o1: Anime, o2: Anime): Int {
        // o2 and o1 are swapped to get descending order: with o1 at 100 and o2 at 200, the result
        // is positive, so o2 sorts first.
        val d1 = o2.lastProgressAt ?: o2.startDate ?: Long.MIN_VALUE
        val d2 = o1.lastProgressAt ?: o1.startDate ?: Long.MIN_VALUE
        return compareValues(d1, d2)
    }
}
