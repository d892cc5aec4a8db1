/*
 * Runs the repository's Bangumi search, Bangumi detail and TMDB detail calls against the local
 * StubServer and checks the fields parsed from its answers.
 */
package com.taltezo.animetrack.data

import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteLookupsTest {
    /**
     * Starting the stub in init means it is up before any test in this class makes a call.
     */
    init { StubServer.start() }

    /**
     * A getter, so each use reads AppContainer's current repository.
     */
    private val repository get() = AppContainer.animeRepository

    @Test
    fun searchFiltersAndDetailLooksUp() = runBlocking {
        val hits = repository.searchBangumi("hoshizora")
        // Only subjects 101 and 102 come back for this query, in that order.
        assertEquals(listOf(101, 102), hits.map { it.id })
        assertTrue(hits[0].coverUrl!!.startsWith(StubServer.baseUrl!!))
        val detail = repository.fetchBangumiDetail(101)!!
        assertEquals("星空接力", detail.title)
        assertEquals(12, detail.eps)
        assertEquals(1, detail.airWeekday)
        // parseEndDate gives the end date derived from subject 101's detail, which has 12
        // episodes.
        assertEquals("2024-03-25", detail.parseEndDate())
        // An unknown subject gives null rather than throwing.
        assertNull(repository.fetchBangumiDetail(999))
        assertEquals(24, repository.getTmdbTvDetail(9001).numberOfEpisodes)
    }
}
