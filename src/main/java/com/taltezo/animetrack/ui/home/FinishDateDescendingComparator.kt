/*
 * Orders anime by finish date, most recent first; entries without a finish date fall back to
 * Long.MIN_VALUE and sort last.
 */
package com.taltezo.animetrack.ui.home

import com.taltezo.animetrack.model.Anime
import kotlin.comparisons.compareValues

/** 按看完时间降序：看完时间最近排在最前 */
public class FinishDateDescendingComparator : Comparator<Anime> {
    override fun compare(o1: Anime, o2: Anime): Int {
        return compareValues(o2.finishDate ?: Long.MIN_VALUE, o1.finishDate ?: Long.MIN_VALUE)
    }
}
