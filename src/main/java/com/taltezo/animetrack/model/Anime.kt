package com.taltezo.animetrack.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One tracked anime: a row of the `anime` table, field for field as AnimeDatabase_Impl creates it.
 * [status] is stored as its enum name.
 */
@Entity(
    tableName = "anime",
    indices = [
        Index(value = ["bangumiId"], unique = true),
        Index(value = ["tmdbId"], unique = true),
        Index(value = ["title"]),
        Index(value = ["coverUrl"]),
        Index(value = ["isFinished", "status"]),
        Index(value = ["seriesKey"]),
    ]
)
data class Anime(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val title: String,
    val totalEpisodes: Int = 0,
    val watchedEpisodes: Int = 0,
    val status: AnimeStatus = AnimeStatus.PLAN_TO_WATCH,
    val rating: Float? = null,
    val notes: String = "",
    val startDate: Long? = null,
    val finishDate: Long? = null,
    val coverUrl: String? = null,
    val airDate: String? = null,
    val airEndDate: String? = null,
    val summary: String? = null,
    val bangumiId: Int? = null,
    val airWeekday: Int? = null,
    val isFinished: Boolean = false,
    val currentEpisodes: Int = 0,
    val hasNewUpdate: Boolean = false,
    val syncRemarks: String? = null,
    val tmdbId: Int? = null,
    val seriesKey: String? = null,
    val remoteCoverUrl: String? = null,
    val summaryFetched: Boolean? = null,
    val airingStatusOverride: Boolean? = null,
    val lastProgressAt: Long? = null,
)
