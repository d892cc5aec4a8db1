package com.taltezo.animetrack.model

/** Watch status of an anime; the name is what the database stores. */
enum class AnimeStatus {
    WATCHING,
    COMPLETED,
    PLAN_TO_WATCH,
    DROPPED,
}
