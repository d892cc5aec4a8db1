package com.taltezo.animetrack.data.sync

import android.content.Context
import com.taltezo.animetrack.data.auth.BilibiliAuthManager
import com.taltezo.animetrack.data.network.BilibiliFollowItem
import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus
import kotlinx.coroutines.flow.first

/** Reads the logged-in user's Bilibili follow list and adds its anime to the library. */
class BilibiliSyncManager(context: Context) {
    private val authManager = BilibiliAuthManager(context)

    /** Every page of the follow list. */
    suspend fun fetchFollowList(): Result<List<BilibiliFollowItem>> = runCatching {
        val (mid, sessData) = authManager.getSession() ?: error("Not logged in to Bilibili")
        val items = mutableListOf<BilibiliFollowItem>()
        var page = 1
        while (true) {
            val response = RetrofitClient.bilibiliApi.getFollowList("SESSDATA=$sessData", mid, page)
            val data = response.data
            if (response.code != 0 || data == null) error(response.message ?: "code ${response.code}")
            items += data.list
            if (data.list.isEmpty() || items.size >= data.total) break
            page++
        }
        items
    }

    /** Adds the items not yet in the library, with their progress; gives how many were added. */
    suspend fun syncSelectedItems(items: List<BilibiliFollowItem>): Result<Int> = runCatching {
        val repository = AppContainer.animeRepository
        val titles = repository.getAllAnimes().first().map { it.title }.toMutableSet()
        items.count { item ->
            if (!titles.add(item.title)) return@count false
            val (watched, _) = parseProgressToWatchedEpisodes(item.progress)
            val status = when {
                watched == 0 -> AnimeStatus.PLAN_TO_WATCH
                item.totalCount in 1..watched -> AnimeStatus.COMPLETED
                else -> AnimeStatus.WATCHING
            }
            repository.insertAnime(
                Anime(
                    title = item.title,
                    totalEpisodes = item.totalCount,
                    watchedEpisodes = watched,
                    status = status,
                    coverUrl = item.cover,
                    summary = item.evaluate,
                )
            )
            true
        }
    }

    companion object {
        private val PROGRESS = Regex("第(\\d+)[话集](?:\\s+(\\d+):(\\d+))?")

        /**
         * Bilibili's progress text, such as "看到第3话 12:34", as the episode reached (3) and the
         * seconds into it (754); (0, 0) for text without an episode, such as "尚未观看".
         */
        fun parseProgressToWatchedEpisodes(progress: String?): Pair<Int, Int> {
            val match = progress?.let { PROGRESS.find(it) } ?: return 0 to 0
            val (episode, minutes, seconds) = match.destructured
            return episode.toInt() to (minutes.toIntOrNull() ?: 0) * 60 + (seconds.toIntOrNull() ?: 0)
        }
    }
}
