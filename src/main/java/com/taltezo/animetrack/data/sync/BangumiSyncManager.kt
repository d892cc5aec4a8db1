/*
 * Mirrors the library to and from the user's Bangumi collection. The push calls send a collection
 * status, or first mark watched episodes and then send the status. The pull pages through the
 * whole collection, updates rows matched by Bangumi id and inserts unknown subjects, then hands
 * each new row to downloadCoverAsync. Each call first builds a bearer header from AuthManager and
 * returns early without one.
 */
package com.taltezo.animetrack.data.sync

import android.util.Log
import com.taltezo.animetrack.data.AnimeRepositoryImpl
import com.taltezo.animetrack.data.auth.AuthManager
import com.taltezo.animetrack.data.downloadCoverAsync
import com.taltezo.animetrack.data.network.BangumiCollectionBody
import com.taltezo.animetrack.data.network.EpisodeCollectionBody
import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.data.reassignSeriesKeys
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus
import com.taltezo.animetrack.util.cleanSummary
import com.taltezo.animetrack.util.computeIsFinished
import kotlinx.coroutines.flow.first

/**
 * Keeps the library and the user's Bangumi collection alike. Every call does nothing without a
 * valid Bangumi login, and a failed request is logged, never thrown.
 */
class BangumiSyncManager(private val authManager: AuthManager, private val repository: AnimeRepositoryImpl) {
    /**
     * Null when AuthManager has no valid token; each public method treats that as "not logged in".
     */
    private suspend fun auth(): String? = authManager.getValidAccessToken()?.let { "Bearer $it" }

    /** Sets the collection status of [subjectId]; true when Bangumi took it. */
    suspend fun pushStatusToRemote(subjectId: Int, status: AnimeStatus): Boolean {
        val auth = auth() ?: return false
        return try {
            // True only for a successful HTTP response; a thrown error is logged and gives false.
            RetrofitClient.bangumiApi.updateCollection(auth, subjectId, BangumiCollectionBody(typeOf(status))).isSuccessful
        } catch (e: Exception) {
            Log.w(TAG, "Status push failed for $subjectId", e)
            false
        }
    }

    /** Marks the first [watchedEps] episodes of [subjectId] watched, then sets its status. */
    suspend fun pushProgressThenStatus(subjectId: Int, watchedEps: Int, status: AnimeStatus): Boolean {
        val auth = auth() ?: return false
        // A failed progress push is only logged, and the status is still sent below.
        try {
            val episodes = RetrofitClient.bangumiApi.getEpisodes(subjectId).data.orEmpty()
                .sortedBy { it.sort }.take(watchedEps).map { it.id }
            if (episodes.isNotEmpty()) {
                RetrofitClient.bangumiApi.updateEpisodes(auth, subjectId, EpisodeCollectionBody(episodes, 2))
            }
        } catch (e: Exception) {
            Log.w(TAG, "Progress push failed for $subjectId", e)
        }
        return pushStatusToRemote(subjectId, status)
    }

    /** Brings the user's Bangumi anime collection into the library; returns how many rows changed. */
    suspend fun syncRemoteToLocal(): Int {
        val auth = auth() ?: return 0
        val username = authManager.usernameFlow.first() ?: return 0
        var changed = 0
        try {
            var offset = 0
            while (true) {
                val page = RetrofitClient.bangumiApi.getCollections(auth, username, offset = offset)
                val items = page.data.orEmpty()
                for (item in items) {
                    val status = statusOf(item.type)
                    val local = repository.getAnimeByBangumiId(item.subjectId)
                    if (local != null) {
                        // An unchanged row is skipped and is not counted in changed.
                        if (local.status == status && local.watchedEpisodes == item.epStatus) continue
                        // Only the status and the watched count are overwritten; the row's other
                        // fields stay as stored.
                        repository.updateAnimeInternal(local.copy(status = status, watchedEpisodes = item.epStatus))
                    } else {
                        // A subject that is not in the library and comes without details cannot be
                        // built, so it is skipped.
                        val subject = item.subject ?: continue
                        // eps is preferred over totalEpisodes, and 0 is used when Bangumi gives
                        // neither.
                        val total = subject.eps ?: subject.totalEpisodes ?: 0
                        val anime = Anime(
                            title = subject.title, totalEpisodes = total, watchedEpisodes = item.epStatus,
                            status = status, coverUrl = subject.coverUrl, airDate = subject.date,
                            airEndDate = subject.parseEndDate(), summary = subject.summary?.let { cleanSummary(it) },
                            bangumiId = item.subjectId, airWeekday = subject.airWeekday,
                            isFinished = computeIsFinished(subject.date, total, status, subject.parseEndDate()),
                        )
                        // The new row id is needed so the cover download can update that row.
                        val id = repository.animeDao.insertAnime(anime).toInt()
                        repository.downloadCoverAsync(id, anime.coverUrl, anime.bangumiId, null)
                    }
                    changed++
                }
                offset += items.size
                // Stops on an empty page or once offset reaches total. For example, with a total
                // of 75 and pages of 30, offsets 0, 30 and 60 are read, and offset 75 ends the
                // loop.
                if (items.isEmpty() || offset >= page.total) break
            }
        } catch (e: Exception) {
            // Rows changed before the failure stay changed and are still counted.
            Log.w(TAG, "Collection sync failed", e)
        }
        // Series keys are rebuilt only when some row changed.
        if (changed > 0) repository.reassignSeriesKeys()
        return changed
    }

    private companion object {
        const val TAG = "BangumiSync"

        /** Bangumi's collection types: 1 wish, 2 done, 3 watching, 4 on hold, 5 dropped. */
        fun typeOf(status: AnimeStatus) = when (status) {
            // No status maps to 4 (on hold).
            AnimeStatus.PLAN_TO_WATCH -> 1
            AnimeStatus.COMPLETED -> 2
            AnimeStatus.WATCHING -> 3
            AnimeStatus.DROPPED -> 5
        }

        /**
         * Types 3, 4 and any unknown type all become WATCHING.
         */
        fun statusOf(type: Int) = when (type) {
            1 -> AnimeStatus.PLAN_TO_WATCH
            2 -> AnimeStatus.COMPLETED
            5 -> AnimeStatus.DROPPED
            else -> AnimeStatus.WATCHING
        }
    }
}
