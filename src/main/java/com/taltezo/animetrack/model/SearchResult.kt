package com.taltezo.animetrack.model

/** One result of a cover / source search; [sourceId] is the Bangumi subject id or the TMDB id. */
data class SearchResult(
    val source: SearchSource,
    val sourceId: Int,
    val title: String,
    val coverUrl: String?,
    val airDate: String? = null,
    val episodeCount: Int? = null,
    val summary: String? = null,
    val score: Double? = null,
)
