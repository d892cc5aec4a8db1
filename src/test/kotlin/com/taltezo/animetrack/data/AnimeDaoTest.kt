/*
 * Checks the anime table through the shared repository: rows with the same bangumi or tmdb id are
 * refused, rows with neither id are not, and every column survives an insert, a lookup by bangumi
 * id and an update.
 */
package com.taltezo.animetrack.data

import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.Anime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnimeDaoTest {
    private val repository = AppContainer.animeRepository

    @Test
    fun uniqueIndexesRefuseASecondBangumiOrTmdbId() = runBlocking {
        repository.insertAnime(Anime(title = "A", bangumiId = 1))
        repository.insertAnime(Anime(title = "B", tmdbId = 7))
        // Rows without either id are never duplicates of each other.
        repository.insertAnime(Anime(title = "C"))
        repository.insertAnime(Anime(title = "D"))
        // assertThrows takes a plain lambda, so each insert runs in its own runBlocking. Any
        // exception type passes.
        assertThrows(Exception::class.java) { runBlocking { repository.insertAnime(Anime(title = "A2", bangumiId = 1)) } }
        assertThrows(Exception::class.java) { runBlocking { repository.insertAnime(Anime(title = "B2", tmdbId = 7)) } }
        // The list comes back in reverse insertion order. It holds only the four accepted rows, so
        // neither refused insert left a row behind.
        assertEquals(listOf("D", "C", "B", "A"), repository.getAllAnimes().first().map { it.title })
    }

    @Test
    fun rowsRoundTripEveryColumn() = runBlocking {
        val anime = Anime(
            title = "T", totalEpisodes = 12, watchedEpisodes = 3, rating = 8.5f, notes = "n",
            startDate = 1L, airDate = "2024-01-05", bangumiId = 5, airWeekday = 5, isFinished = true,
            summaryFetched = true, airingStatusOverride = false, lastProgressAt = 9L, seriesKey = "s",
        )
        // insertAnime returns the new row id as a Long. It is narrowed to Int to match Anime.id.
        val id = repository.insertAnime(anime).toInt()
        // Data class equality compares every field, so this one assert covers every column set
        // above.
        assertEquals(anime.copy(id = id), repository.getAnimeByBangumiId(5))
        // Setting summaryFetched to null checks that the nullable column stores null rather than
        // keeping the old true.
        repository.updateAnime(anime.copy(id = id, watchedEpisodes = 4, summaryFetched = null))
        assertEquals(4, repository.getAnimeById(id)?.watchedEpisodes)
        assertEquals(null, repository.getAnimeByIdFlow(id).first()?.summaryFetched)
    }
}
