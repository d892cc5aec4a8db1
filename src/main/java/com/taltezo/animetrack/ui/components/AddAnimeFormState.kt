package com.taltezo.animetrack.ui.components

import com.taltezo.animetrack.model.AnimeStatus

/** What the add sheet's form holds; a search result fills it before the save. */
data class AddAnimeFormState(
    val title: String = "",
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
    val currentEpisodes: Int = 0,
    val tmdbId: Int? = null,
)
