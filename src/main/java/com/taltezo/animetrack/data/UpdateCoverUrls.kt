/*
 * Writes queued local cover URLs to the DAO through one coroutine, started on demand, that drains
 * the shared pending map until it is empty.
 */
package com.taltezo.animetrack.data

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun AnimeRepositoryImpl.updateCoverUrls(batch: Map<Int, String>) {
    batch.forEach { (animeId, localUrl) ->
        animeDao.updateCoverUrl(animeId, localUrl)
    }
}

/** Starts the batcher unless it runs: it gathers [AnimeRepositoryImpl.pendingCoverUrlUpdates] briefly, then writes them. */
internal fun AnimeRepositoryImpl.ensureCoverBatcherStarted() = synchronized(pendingCoverUrlUpdates) {
    if (coverBatcher?.isActive == true) return
    coverBatcher = scope.launch {
        delay(300)
        while (pendingCoverUrlUpdates.isNotEmpty()) {
            val batch = HashMap(pendingCoverUrlUpdates)
            // The two-argument remove keeps an entry that a newer URL replaced in the meantime, so
            // the loop writes that URL on its next pass.
            batch.forEach { (animeId, localUrl) -> pendingCoverUrlUpdates.remove(animeId, localUrl) }
            updateCoverUrls(batch)
        }
    }
}
