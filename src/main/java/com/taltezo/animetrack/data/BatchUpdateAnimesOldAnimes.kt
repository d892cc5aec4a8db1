package com.taltezo.animetrack.data

import com.taltezo.animetrack.model.Anime

private suspend fun AnimeRepositoryImpl.batchUpdateAnimes(animes: List<Anime>): List<Anime?> {
    val oldAnimes = ArrayList<Anime?>(animes.size) // Pre-size list
    animes.forEach { anime ->
        // Capture the stored state before overwriting it
        val oldAnime = animeDao.getAnimeById(anime.id)
        animeDao.updateAnime(anime)
        // Entry i holds the pre-update row for animes[i], or null where the lookup returned
        // nothing.
        oldAnimes.add(oldAnime)
    }
    return oldAnimes
}
