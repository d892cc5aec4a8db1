/*
 * Sits between callers and AnimeDao. Reads pass straight through, while each insert, update and
 * delete also tells WebDAVAutoSyncManager that data changed, and inserts start extra sync work as
 * well. Background jobs share one IO scope with a SupervisorJob, so one failing job does not
 * cancel the others.
 */
package com.taltezo.animetrack.data

import android.content.Context
import com.taltezo.animetrack.data.sync.WebDAVAutoSyncManager
import com.taltezo.animetrack.model.Anime
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

class AnimeRepositoryImpl(
    val context: Context,
    val animeDao: AnimeDao,
) : AnimeRepository {
    override fun getAllAnimes(): Flow<List<Anime>> = animeDao.getAllAnimes()

    override fun getAnimeByIdFlow(id: Int): Flow<Anime?> = animeDao.getAnimeByIdFlow(id)

    override suspend fun getAnimeById(id: Int): Anime? = animeDao.getAnimeById(id)

    override suspend fun getAnimeByBangumiId(bangumiId: Int): Anime? = animeDao.getAnimeByBangumiId(bangumiId)

    override suspend fun getAnimeByTmdbId(tmdbId: Int): Anime? = animeDao.getAnimeByTmdbId(tmdbId)

    override suspend fun insertAnime(anime: Anime): Long {
        val id = animeDao.insertAnime(anime)
        // Only rows with a Bangumi id launch InsertAnimeSync; it runs on scope and does not delay
        // the returned id.
        if (anime.bangumiId != null) {
            scope.launch { InsertAnimeSync(anime.watchedEpisodes, anime.bangumiId, anime.status).run() }
        }
        // Runs for every insert, whether or not a Bangumi id is set.
        triggerSyncSubscriptionsFromServerDebounced()
        WebDAVAutoSyncManager.getInstance().notifyDataChanged()
        return id
    }

    override suspend fun updateAnime(anime: Anime) {
        // updateAnimeInternal writes without the change notice, which this method adds afterwards.
        updateAnimeInternal(anime)
        WebDAVAutoSyncManager.getInstance().notifyDataChanged()
    }

    /** Writes the row and nothing else. */
    suspend fun updateAnimeInternal(anime: Anime) = animeDao.updateAnime(anime)

    override suspend fun deleteAnime(anime: Anime) {
        animeDao.deleteAnime(anime)
        WebDAVAutoSyncManager.getInstance().notifyDataChanged()
    }

    /** Background work of the repository: remote pushes, cover writes, subscription sync. */
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** Local cover paths waiting to be written, by anime id. */
    internal val pendingCoverUrlUpdates = ConcurrentHashMap<Int, String>()
    /**
     * Hold running background jobs; both start as null.
     */
    internal var coverBatcher: Job? = null
    internal var subscriptionSyncJob: Job? = null

    companion object {
        /** Limits how many covers download at once. */
        internal val downloadSemaphore = Semaphore(3)
    }
}
