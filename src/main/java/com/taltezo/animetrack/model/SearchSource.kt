package com.taltezo.animetrack.model

/** Where a search result comes from; ALL searches both sources. */
enum class SearchSource {
    ALL,
    BANGUMI,
    TMDB,
}
