/*
 * Checks the pure list rules of the home screen. filterAndSort orders, filters and searches a
 * fixed list of six anime under a ListParams. stackSeries groups a result into cards by series.
 * Each helper call builds fresh parameters, so the cases share only the fixed list.
 */
package com.taltezo.animetrack.ui.home

import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus
import com.taltezo.animetrack.model.AnimeStatus.COMPLETED
import com.taltezo.animetrack.model.AnimeStatus.PLAN_TO_WATCH
import com.taltezo.animetrack.model.AnimeStatus.WATCHING
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeListRulesTest {
    private val list = listOf(
        Anime(id = 1, title = "Old Plan", status = PLAN_TO_WATCH, startDate = 10),
        Anime(id = 2, title = "Watching A", status = WATCHING, lastProgressAt = 5, startDate = 50),
        Anime(id = 3, title = "Done early", status = COMPLETED, finishDate = 100, lastProgressAt = 90),
        Anime(id = 4, title = "Done late", status = COMPLETED, finishDate = 200),
        Anime(id = 5, title = "watching b", status = WATCHING, lastProgressAt = 30),
        Anime(id = 6, title = "No dates", status = PLAN_TO_WATCH),
    )

    /**
     * Returns only the ids, so each expectation reads as the resulting order.
     */
    private fun ids(filter: AnimeStatus?, query: String = "", pinned: Set<Int> = emptySet()) =
        filterAndSort(list, HomeViewModel.ListParams(filter, query, pinned)).map { it.id }

    /**
     * With no filter, id 4's finishDate of 200 does not lift it above id 1, whose startDate is 10.
     */
    @Test
    fun allShowsWatchingFirstThenNewestActivity() {
        // lastProgressAt wins over startDate; an item with neither date sorts last.
        assertEquals(listOf(5, 2, 3, 1, 4, 6), ids(null))
    }

    @Test
    fun completedSortsByFinishDateAndOthersByActivity() {
        assertEquals(listOf(4, 3), ids(COMPLETED))
        // Id 1 has a startDate of 10 and id 6 has no date at all, so 1 comes first.
        assertEquals(listOf(1, 6), ids(PLAN_TO_WATCH))
    }

    @Test
    fun searchIgnoresCaseAndSurroundingSpacesWithinTheFilter() {
        assertEquals(listOf(5, 2), ids(null, "  WATCHING "))
        assertEquals(listOf(5), ids(WATCHING, "b"))
        assertEquals(emptyList<Int>(), ids(COMPLETED, "watching"))
    }

    @Test
    fun pinnedTodayUpdatesComeFirstInTheirOwnOrder() {
        // Ids 4 and 6 lead in their normal order, not in the set's order of 6 then 4. The rest
        // keep the order they have without pins.
        assertEquals(listOf(4, 6, 5, 2, 3, 1), ids(null, pinned = setOf(6, 4)))
    }

    @Test
    fun stackingKeepsOneCardPerSeriesWhereItsFirstSorts() {
        val a = Anime(id = 1, title = "S1", seriesKey = "s")
        val b = Anime(id = 2, title = "Other")
        val c = Anime(id = 3, title = "S2", seriesKey = "s")
        // Cards a and c share the series key "s", so they merge at a's place ahead of b. With
        // stacking off, every anime stays its own card in the input order.
        assertEquals(listOf(listOf(a, c), listOf(b)), stackSeries(listOf(a, b, c), stack = true))
        assertEquals(listOf(listOf(a), listOf(b), listOf(c)), stackSeries(listOf(a, b, c), stack = false))
    }
}
