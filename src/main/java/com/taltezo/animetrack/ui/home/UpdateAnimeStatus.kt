/*
 * Applies a new watch status to an anime by building the updated record, saving it through the
 * repository and, if the anime has a bangumiId, pushing the change through the sync manager. It
 * then flags the completed message when the setting allows, and clears the selection last.
 */
package com.taltezo.animetrack.ui.home

import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus
import com.taltezo.animetrack.util.computeIsFinished
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

internal suspend fun HomeViewModel.updateAnimeStatus(anime: Anime, newStatus: AnimeStatus) {
    val updatedAnime = if (newStatus == AnimeStatus.COMPLETED) {
        // An unknown total (zero or less) keeps the watched count, so total 0 with 7 watched stays
        // 7.
        val total = if (anime.totalEpisodes > 0) anime.totalEpisodes else anime.watchedEpisodes
        anime.copy(
            watchedEpisodes = total,
            status = newStatus,
            finishDate = anime.finishDate ?: System.currentTimeMillis(),
            isFinished = true,
            lastProgressAt = System.currentTimeMillis()
        )
    } else {
        // Other statuses keep episodes and finishDate, recomputing isFinished from the airing
        // fields and new status.
        anime.copy(
            status = newStatus,
            isFinished = computeIsFinished(anime.airDate, anime.totalEpisodes, newStatus, anime.airEndDate, anime.airingStatusOverride),
            lastProgressAt = System.currentTimeMillis()
        )
    }

    repository.updateAnime(updatedAnime)

    anime.bangumiId?.let { bangumiId ->
        when {
            // Progress goes before status only when completing with a known episode count; any
            // other case sends status alone.
            newStatus == AnimeStatus.COMPLETED && anime.totalEpisodes > 0 -> {
                AppContainer.syncManager.pushProgressThenStatus(
                    subjectId = bangumiId,
                    watchedEps = anime.totalEpisodes,
                    status = newStatus,
                )
            }

            else -> {
                AppContainer.syncManager.pushStatusToRemote(bangumiId, newStatus)
            }
        }
    }

    if (newStatus == AnimeStatus.COMPLETED) {
        // first() reads the setting's current value once instead of collecting it.
        val shouldShowMessage = settingsRepository.completedToastEnabled.first()
        if (shouldShowMessage) {
            _uiState.update { state ->
                state.copy(showCompletedMessage = true)
            }
        }
    }

    clearSelection()
}
