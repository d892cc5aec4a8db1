package com.taltezo.animetrack.data

private suspend fun AnimeRepositoryImpl.updateCoverUrls(batch: Map<Int, String>) {
    // Writes each entry separately; an empty map performs no updates.
    batch.forEach { (animeId, localUrl) ->
        animeDao.updateCoverUrl(animeId, localUrl)
    }
}
