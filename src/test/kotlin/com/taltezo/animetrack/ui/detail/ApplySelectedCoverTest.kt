/*
 * Checks how AnimeDetailViewModel.applySelectedCover picks the total episode count for a chosen
 * Bangumi or TMDB result. It uses stub subjects added before each test. Each pick starts from an
 * edit state of 20 episodes, so 20 coming back means no source gave a usable count.
 */
package com.taltezo.animetrack.ui.detail

import com.google.gson.JsonParser
import com.taltezo.animetrack.model.SearchResult
import com.taltezo.animetrack.model.SearchSource
import com.taltezo.animetrack.model.SearchSource.BANGUMI
import com.taltezo.animetrack.model.SearchSource.TMDB
import com.taltezo.animetrack.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApplySelectedCoverTest {
    private val viewModel = AnimeDetailViewModel(0)

    init {
        StubServer.start()
        // Subjects whose detail gives fewer episodes than its total, and none at all.
        val subjects = StubServer.data.getAsJsonObject("bangumi").getAsJsonArray("subjects")
        // Subject 901's detail has 11 episodes against a total of 12. Subject 900's detail has 0.
        subjects.add(JsonParser.parseString("""{"id": 901, "name": "Eleven", "eps": 11, "total_episodes": 12}"""))
        subjects.add(JsonParser.parseString("""{"id": 900, "name": "Zero", "eps": 0, "total_episodes": 12}"""))
    }

    /** The episode count after picking a result, with 20 episodes kept from before. */
    private fun episodesAfterPicking(source: SearchSource, id: Int, searchCount: Int?): Int {
        // Resetting the edit state each time keeps one pick's count from carrying into the next.
        viewModel._editState.value = AnimeEditState(totalEpisodes = 20)
        runBlocking { viewModel.applySelectedCover(SearchResult(source, id, "T", null, episodeCount = searchCount), "c") }
        return viewModel.editState.value.totalEpisodes
    }

    @Test
    fun bangumiTakesDetailEpsThenTotalThenSearchCountThenKeepsTheValue() {
        // Worked order: 901 takes eps 11 over the search count of 5. 900 has eps 0, so it takes
        // its total of 12. The unknown 999 takes the search count of 7, and with a search count of
        // 0 it keeps 20.
        assertEquals(11, episodesAfterPicking(BANGUMI, 901, 5))
        assertEquals(12, episodesAfterPicking(BANGUMI, 900, 13))
        assertEquals(7, episodesAfterPicking(BANGUMI, 999, 7))
        assertEquals(20, episodesAfterPicking(BANGUMI, 999, 0))
    }

    @Test
    fun tmdbTakesTheDetailCountThenAPositiveSearchCountThenKeepsTheValue() {
        // 9002's detail count of 10 wins over the search count of 3. The unknown 9999 keeps 20
        // when the search count is 0 or null.
        assertEquals(10, episodesAfterPicking(TMDB, 9002, 3))
        assertEquals(20, episodesAfterPicking(TMDB, 9999, 0))
        assertEquals(20, episodesAfterPicking(TMDB, 9999, null))
    }
}
