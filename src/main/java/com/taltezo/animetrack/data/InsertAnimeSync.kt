/*
 * Pushes a newly inserted anime's status to the remote through AppContainer.syncManager, sending
 * watched-episode progress first when there is any.
 */
package com.taltezo.animetrack.data

import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.AnimeStatus

/**
 * [AnimeRepositoryImpl.insertAnime] 的远程同步步骤。
 */
internal class InsertAnimeSync(
    private val watchedEps: Int,
    private val bangumiId: Int?,
    private val status: AnimeStatus,
) {
    suspend fun run() {
        val syncManager = AppContainer.syncManager

        // A watchedEps of zero or less skips the progress push, and bangumiId must be non-null on
        // both branches or !! throws.
        if (watchedEps > 0) {
            // 有进度：先推送进度，再推送状态
            syncManager.pushProgressThenStatus(bangumiId!!, watchedEps, status)
        } else {
            // 无进度：单独推送状态
            syncManager.pushStatusToRemote(bangumiId!!, status)
        }
    }
}
