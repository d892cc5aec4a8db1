package com.taltezo.animetrack.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.taltezo.animetrack.model.Anime
import kotlinx.coroutines.flow.Flow

@Dao
interface AnimeDao {
    @Query("SELECT * FROM anime ORDER BY id DESC")
    fun getAllAnimes(): Flow<List<Anime>>

    @Query("SELECT * FROM anime WHERE id = :id")
    suspend fun getAnimeById(id: Int): Anime?

    @Query("SELECT * FROM anime WHERE id = :id")
    fun getAnimeByIdFlow(id: Int): Flow<Anime?>

    @Query("SELECT * FROM anime WHERE bangumiId = :bangumiId LIMIT 1")
    suspend fun getAnimeByBangumiId(bangumiId: Int): Anime?

    @Query("SELECT * FROM anime WHERE tmdbId = :tmdbId LIMIT 1")
    suspend fun getAnimeByTmdbId(tmdbId: Int): Anime?

    @Query("SELECT * FROM anime WHERE coverUrl IS NULL OR coverUrl = ''")
    suspend fun getAnimesWithoutCover(): List<Anime>

    @Query("UPDATE anime SET coverUrl = :coverUrl WHERE id = :id")
    suspend fun updateCoverUrl(id: Int, coverUrl: String)

    /** Throws when the row's bangumiId or tmdbId is already stored (unique indexes). */
    @Insert
    suspend fun insertAnime(anime: Anime): Long

    @Update
    suspend fun updateAnime(anime: Anime)

    @Delete
    suspend fun deleteAnime(anime: Anime)
}
