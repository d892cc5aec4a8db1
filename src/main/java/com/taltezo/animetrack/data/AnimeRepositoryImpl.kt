package com.taltezo.animetrack.data

import android.content.Context
import com.taltezo.animetrack.model.Anime
import kotlinx.coroutines.flow.Flow

class AnimeRepositoryImpl(
    val context: Context,
    val animeDao: AnimeDao,
) : AnimeRepository {
    override fun getAllAnimes(): Flow<List<Anime>> = animeDao.getAllAnimes()

    override fun getAnimeByIdFlow(id: Int): Flow<Anime?> = animeDao.getAnimeByIdFlow(id)

    override suspend fun getAnimeById(id: Int): Anime? = animeDao.getAnimeById(id)

    override suspend fun getAnimeByBangumiId(bangumiId: Int): Anime? = animeDao.getAnimeByBangumiId(bangumiId)

    override suspend fun getAnimeByTmdbId(tmdbId: Int): Anime? = animeDao.getAnimeByTmdbId(tmdbId)

    override suspend fun insertAnime(anime: Anime): Long = animeDao.insertAnime(anime)

    override suspend fun updateAnime(anime: Anime) = updateAnimeInternal(anime)

    /** Writes the row and nothing else. */
    suspend fun updateAnimeInternal(anime: Anime) = animeDao.updateAnime(anime)

    override suspend fun deleteAnime(anime: Anime) = animeDao.deleteAnime(anime)
}
