/*
 * Gson model of a TMDB tv show, shared by search results and the detail call; absent fields stay
 * null.
 */
package com.taltezo.animetrack.data.network

import com.google.gson.annotations.SerializedName

/** A TMDB tv show, as the search and the detail lookup give it. */
data class TmdbTvDetail(
    val id: Int,
    val name: String? = null,
    val overview: String? = null,
    @SerializedName("first_air_date") val firstAirDate: String? = null,
    @SerializedName("number_of_episodes") val numberOfEpisodes: Int? = null,
    @SerializedName("poster_path") val posterPath: String? = null,
    @SerializedName("vote_average") val voteAverage: Double? = null,
) {
    /**
     * Joins the w500 image base with the relative poster path, minus its leading slash so the
     * base's slash is not doubled; it is null when there is no path.
     */
    val posterUrl: String?
        get() = posterPath?.let { RetrofitClient.baseUrl("tmdb-images", "https://image.tmdb.org/t/p/w500/") + it.trimStart('/') }
}

data class TmdbSearchResponse(val results: List<TmdbTvDetail> = emptyList())
