/*
 * Feeds a small markdown list through parseMarkdownImport and checks which lines become anime, the
 * status each one gets, and the per-status counts.
 */
package com.taltezo.animetrack.data

import com.taltezo.animetrack.model.AnimeStatus
import org.junit.Assert.assertEquals
import org.junit.Test

class ImportParserTest {
    @Test
    fun badLinesAndUnknownHeadingsAreSkipped() {
        val result = parseMarkdownImport("- Early\n## Watching\n- One\nnot a list item\n-\n## Favourites\n* Two\n## Dropped\n- Three\n")
        assertEquals(listOf("Early", "One", "Two", "Three"), result.animes.map { it.title })
        // Early comes before any heading and gets PLAN_TO_WATCH. The unknown Favourites heading
        // leaves Watching in force, so "* Two" is also WATCHING.
        assertEquals(listOf(AnimeStatus.PLAN_TO_WATCH, AnimeStatus.WATCHING, AnimeStatus.WATCHING, AnimeStatus.DROPPED), result.animes.map { it.status })
        // Worked counts: One and Two are watching (2), none are completed (0), Early is planned
        // (1) and Three is dropped (1).
        assertEquals(listOf(2, 0, 1, 1), with(result) { listOf(watchingCount, completedCount, plannedCount, droppedCount) })
    }
}
