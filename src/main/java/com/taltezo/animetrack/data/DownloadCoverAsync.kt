/*
 * Downloads an anime's cover while holding a permit of the shared download semaphore; a local URL
 * that differs from the given one is queued for the cover batcher, and any exception is logged
 * instead of thrown.
 */
package com.taltezo.animetrack.data

import android.util.Log

import com.taltezo.animetrack.data.network.CoverDownloader

import kotlinx.coroutines.sync.withPermit

internal suspend fun AnimeRepositoryImpl.downloadCoverAsync(
    animeId: Int, coverUrl: String?, bangumiId: Int?, tmdbId: Int?
) {

    AnimeRepositoryImpl.downloadSemaphore.withPermit {
        try {
            val localUrl = when {
                bangumiId != null -> CoverDownloader.downloadAndLocalize(context, coverUrl, bangumiId)
                else -> CoverDownloader.downloadAndLocalizeById(context, coverUrl, tmdbId!!, "tmdb")
            }

            // A null or unchanged URL leaves the stored cover as it is.
            if (localUrl != null && localUrl != coverUrl) {
                pendingCoverUrlUpdates[animeId] = localUrl
                ensureCoverBatcherStarted()
            }
        } catch (e: Exception) {
            Log.e("AnimeTrack", "Async cover download failed: animeId=$animeId", e)
        }
    }
}
