/*
 * Puts WATCHING anime before every other status and treats all other statuses as equal.
 */
package com.taltezo.animetrack.ui.home

import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus
import kotlin.comparisons.compareValues

/** 第一优先级：正在看排在最前 */
public class WatchingFirstComparator : Comparator<Anime> {
    override fun compare(o1: Anime, o2: Anime): Int {
        // false sorts before true, so a WATCHING entry, whose key is false, comes first.
        return compareValues(o1.status != AnimeStatus.WATCHING, o2.status != AnimeStatus.WATCHING)
    }
}
