/*
 * Refreshes stored anime entries from Bangumi one at a time. Each title is split into a search
 * title and parenthesized notes, and the first search hit's detail is fetched. The merged record
 * is written to the DAO, followed by a WebDAV change notice and an asynchronous cover download. A
 * failure for one entry is logged and the loop continues, but cancellation is rethrown. If any
 * entry was updated, series keys are reassigned and a debounced subscription sync runs.
 */
package com.taltezo.animetrack.data

import android.util.Log
import com.taltezo.animetrack.data.sync.WebDAVAutoSyncManager
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus
import com.taltezo.animetrack.util.cleanSummary
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Background sync that re-fetches Bangumi metadata and covers for the given animes,
 * or for all animes missing a cover when none are given.
 */
internal suspend fun AnimeRepositoryImpl.syncCoversInBackground(animesToSync: List<Anime>) {
    val targetList = if (animesToSync.isNotEmpty()) {
        animesToSync.reversed()
    } else {
        animeDao.getAnimesWithoutCover().reversed()
    }

    if (targetList.isEmpty()) return

    var updatedCount = 0
    for (anime in targetList) {
        try {
            // Split "Title (notes)" / "Title（notes）" into a search title and notes
            val title = anime.title
            val firstParen = title.indexOf("(")
            val fullParen = title.indexOf("（")
            // The earlier of the ASCII and full-width parenthesis wins, e.g. "Foo (S2)" gives
            // splitIndex 4, title "Foo" and notes "S2".
            val splitIndex = when {
                firstParen >= 0 && fullParen >= 0 -> minOf(firstParen, fullParen)
                firstParen >= 0 -> firstParen
                fullParen >= 0 -> fullParen
                else -> -1
            }
            // A title starting with a parenthesis (index 0) is kept whole, with no notes.
            val animeTitle = if (splitIndex > 0) title.substring(0, splitIndex).trim() else title.trim()
            // One trailing closing parenthesis of each kind is removed, ASCII first.
            val notesFromTitle = if (splitIndex > 0) title.substring(splitIndex + 1).removeSuffix(")").removeSuffix("）").trim() else ""

            val results = searchBangumi(animeTitle)
            val firstResult = results.firstOrNull()
            if (firstResult != null) {
                val detailed = fetchBangumiDetail(firstResult.id)
                val safeSummary = detailed?.summary?.let { cleanSummary(it) } ?: firstResult.summary
                val safeEps = detailed?.eps ?: 0
                val safeTotalEps = detailed?.totalEpisodes ?: 0

                // The detail's eps takes priority over totalEpisodes, and the stored total is kept
                // when both are zero or missing.
                val resolvedTotal = when {
                    safeEps > 0 -> safeEps
                    safeTotalEps > 0 -> safeTotalEps
                    else -> anime.totalEpisodes
                }

                // When Bangumi supplies any episode count, currentEpisodes is reset to 0.
                val fixedCurrent = if (safeEps > 0 || safeTotalEps > 0) 0 else anime.currentEpisodes
                // A completed entry with nothing watched becomes fully watched, e.g. a total of 12
                // gives 12 watched.
                val fixedWatched = if (anime.status == AnimeStatus.COMPLETED && anime.watchedEpisodes == 0 && resolvedTotal > 0) {
                    resolvedTotal
                } else {
                    anime.watchedEpisodes
                }

                val updatedAnime = anime.copy(
                    title = animeTitle,
                    totalEpisodes = resolvedTotal,
                    watchedEpisodes = fixedWatched,
                    rating = (detailed?.score ?: firstResult.score)?.toFloat(),
                    notes = if (notesFromTitle.isNotEmpty()) notesFromTitle else anime.notes,
                    coverUrl = firstResult.coverUrl,
                    airDate = detailed?.date ?: anime.airDate,
                    summary = safeSummary,
                    bangumiId = firstResult.id,
                    airWeekday = detailed?.airWeekday ?: anime.airWeekday,
                    currentEpisodes = fixedCurrent
                )
                animeDao.updateAnime(updatedAnime)
                WebDAVAutoSyncManager.getInstance().notifyDataChanged()
                downloadCoverAsync(updatedAnime.id, updatedAnime.coverUrl, updatedAnime.bangumiId, updatedAnime.tmdbId)
                updatedCount++
            }
            // The pause follows every attempt that does not throw, including ones with no search
            // hit.
            delay(800)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("AnimeTrack", "Background sync failed for: ${anime.title}", e)
        }
    }
    if (updatedCount > 0) {
        reassignSeriesKeys()
        triggerSyncSubscriptionsFromServerDebounced()
    }
}
