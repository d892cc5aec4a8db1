/*
 * Runs a keyword search on Bangumi, TMDB or both and returns one list of SearchResult, with
 * Bangumi hits ahead of TMDB ones.
 */
package com.taltezo.animetrack.data

import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.model.SearchResult
import com.taltezo.animetrack.model.SearchSource

/** Anime matching [keyword] on Bangumi, TMDB or both (ALL); throws when a request fails. */
suspend fun AnimeRepositoryImpl.searchCovers(keyword: String, source: SearchSource): List<SearchResult> = buildList {
    // ALL and BANGUMI both pass this check, and only TMDB skips the Bangumi search.
    if (source != SearchSource.TMDB) {
        searchBangumi(keyword).mapTo(this) {
            SearchResult(SearchSource.BANGUMI, it.id, it.title, it.coverUrl, it.date, it.eps, it.summary, it.score)
        }
    }
    if (source != SearchSource.BANGUMI) {
        // A TMDB show with no name gets an empty title, so every result has one.
        RetrofitClient.tmdbApi.searchTv(keyword).results.mapTo(this) {
            SearchResult(SearchSource.TMDB, it.id, it.name.orEmpty(), it.posterUrl, it.firstAirDate, it.numberOfEpisodes, it.overview, it.voteAverage)
        }
    }
}
