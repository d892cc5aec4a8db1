/*
 * Checks the order in which computeIsFinished applies its rules: an explicit override, then a
 * known end date, then the start date plus one week per episode after the first, then the status
 * alone.
 */
package com.taltezo.animetrack.util

import com.taltezo.animetrack.model.AnimeStatus
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class ComputeIsFinishedTest {
    private val today = LocalDate.now()

    @Test
    fun overrideWinsOverDates() {
        // The false override beats both an end date long past and a COMPLETED status.
        assertEquals(false, computeIsFinished("2000-01-01", 12, AnimeStatus.COMPLETED, "2000-03-01", false))
        assertEquals(true, computeIsFinished(null, 0, AnimeStatus.WATCHING, null, true))
    }

    @Test
    fun endDateDecidesWhenKnown() {
        assertEquals(true, computeIsFinished(null, 0, AnimeStatus.WATCHING, today.toString(), null))
        assertEquals(false, computeIsFinished("2000-01-01", 1, AnimeStatus.WATCHING, today.plusDays(1).toString(), null))
    }

    @Test
    fun startDatePlusOneWeekPerEpisode() {
        // 12 episodes end 11 weeks after the first one.
        assertEquals(true, computeIsFinished(today.minusWeeks(11).toString(), 12, AnimeStatus.WATCHING, null))
        // With a start 10 weeks ago, the twelfth episode airs 11 weeks after the start, one week
        // from today, so the show is not yet finished.
        assertEquals(false, computeIsFinished(today.minusWeeks(10).toString(), 12, AnimeStatus.WATCHING, null))
        // With zero episodes the start date settles nothing, so WATCHING leaves the show
        // unfinished even five years on.
        assertEquals(false, computeIsFinished(today.minusYears(5).toString(), 0, AnimeStatus.WATCHING, null))
    }

    @Test
    fun withoutDatesOnlyCompletedCountsAsFinished() {
        // An end date that does not parse is passed over, so COMPLETED decides.
        assertEquals(true, computeIsFinished(null, 12, AnimeStatus.COMPLETED, "not a date"))
        assertEquals(false, computeIsFinished(null, 12, AnimeStatus.WATCHING, null))
    }
}
