package com.taltezo.animetrack.data

import com.taltezo.animetrack.model.Anime
import kotlinx.coroutines.flow.Flow

/** The app's anime library. */
interface AnimeRepository {
    fun getAllAnimes(): Flow<List<Anime>>
    fun getAnimeByIdFlow(id: Int): Flow<Anime?>
    suspend fun getAnimeById(id: Int): Anime?
    suspend fun getAnimeByBangumiId(bangumiId: Int): Anime?
    suspend fun getAnimeByTmdbId(tmdbId: Int): Anime?
    /** Returns the new row id; throws when the Bangumi or TMDB id is already stored. */
    suspend fun insertAnime(anime: Anime): Long
    suspend fun updateAnime(anime: Anime)
    suspend fun deleteAnime(anime: Anime)
}
