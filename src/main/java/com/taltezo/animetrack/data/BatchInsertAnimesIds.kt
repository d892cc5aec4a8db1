package com.taltezo.animetrack.data

import com.taltezo.animetrack.model.Anime

/**
 * Returns one id per input, in input order; an empty input returns an empty list.
 */
suspend fun AnimeRepositoryImpl.batchInsertAnimes(animesToInsert: List<Anime>): List<Long> {
    val insertedIds = ArrayList<Long>(animesToInsert.size) // Pre-size list
    animesToInsert.forEach { anime ->
        // Inserts one at a time, collecting the new row ids in order
        insertedIds.add(animeDao.insertAnime(anime))
    }
    return insertedIds
}
