/*
 * Saves a new anime from the add form. It rejects duplicates by Bangumi or TMDB ID, inserts the
 * record, resets the add state, starts a cover download, and may launch a background fetch that
 * fills missing airing fields. All UI feedback goes through _uiState: a duplicate flag, the
 * success reset, or an insert error. The backfill rereads the stored row before writing, so values
 * already present are kept.
 */
package com.taltezo.animetrack.ui.home

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.taltezo.animetrack.data.downloadCoverAsync
import com.taltezo.animetrack.data.fetchBangumiDetail
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.ui.components.AddAnimeFormState
import com.taltezo.animetrack.util.cleanSummary
import com.taltezo.animetrack.util.computeIsFinished
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Callers suspend through both duplicate lookups and the insert. Only the detail backfill runs
 * detached in viewModelScope on the IO dispatcher.
 */
internal suspend fun HomeViewModel.saveAnimeBody(formState: AddAnimeFormState) {
    // Check duplicate: same Bangumi ID already exists
    val bgmId = formState.bangumiId
    if (bgmId != null) {
        val existingBgm = repository.getAnimeByBangumiId(bgmId)
        if (existingBgm != null) {
            _uiState.update { it.copy(isDuplicate = true) }
            // Returning here skips the insert, and the TMDB check is never reached.
            return
        }
    }
    // Check duplicate: same TMDB ID already exists
    val tmdbId = formState.tmdbId
    if (tmdbId != null) {
        val existingTmdb = repository.getAnimeByTmdbId(tmdbId)
        if (existingTmdb != null) {
            _uiState.update { it.copy(isDuplicate = true) }
            return
        }
    }
    // Only title and notes are trimmed. Other text fields such as summary are stored as given.
    val sanitizedTitle = formState.title.trim()
    val sanitizedNotes = formState.notes.trim()

    // 根据表单中的播出日期、总集数、状态和完结日期计算 isFinished
    val isFinished = computeIsFinished(
        formState.airDate, formState.totalEpisodes, formState.status, formState.airEndDate
    )

    val anime = Anime(
        title = sanitizedTitle,
        totalEpisodes = formState.totalEpisodes,
        watchedEpisodes = formState.watchedEpisodes,
        status = formState.status,
        rating = formState.rating,
        notes = sanitizedNotes,
        startDate = formState.startDate,
        finishDate = formState.finishDate,
        coverUrl = formState.coverUrl,
        airDate = formState.airDate,
        airEndDate = formState.airEndDate,
        summary = formState.summary,
        bangumiId = formState.bangumiId,
        airWeekday = formState.airWeekday,
        isFinished = isFinished,
        currentEpisodes = formState.currentEpisodes,
        tmdbId = formState.tmdbId
    )
    try {
        val animeId = repository.insertAnime(anime)
        _uiState.update {
            it.copy(
                animeAdded = true,
                addedAnimeId = animeId,
                showAddDialog = false,
                addFormState = AddAnimeFormState(),
                addError = null,
                isSaving = false
            )
        }
        repository.downloadCoverAsync(animeId.toInt(), anime.coverUrl, anime.bangumiId, anime.tmdbId)
        // 如果有 bangumiId 但缺少播出信息或简介，在后台异步补拉 detail
        if (anime.bangumiId != null && (anime.airWeekday == null || anime.airDate == null || anime.summary == null || anime.airEndDate == null)) {
            // The backfill is launched in viewModelScope, so it outlives this call but is
            // cancelled with the view model. Its failures are only logged.
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val detail = repository.fetchBangumiDetail(anime.bangumiId) ?: return@launch
                    // The stored row is reread rather than reusing anime, so edits made since the
                    // insert are picked up. If the row has been deleted, the job ends here.
                    val current = repository.getAnimeById(animeId.toInt()) ?: return@launch
                    // 播出日期和星期保留现有值，仅填充缺失字段
                    val airDate = current.airDate ?: detail.date
                    val airWeekday = current.airWeekday ?: detail.airWeekday
                    // The end date always comes from detail. When none is parsed it is null, and
                    // the current value is used below instead.
                    val airEndDate = detail.parseEndDate()

                    // 跳过写入：补拉的字段值与当前值相同时不更新数据库
                    val skipWrite = (airWeekday == current.airWeekday && airDate == current.airDate)
                            && (current.summary != null || detail.summary == null)
                            && (airEndDate == null || airEndDate == current.airEndDate)
                    // Example: current already has airDate, airWeekday and a summary, and detail
                    // has no parsable end date. All three conditions hold, so nothing is written.
                    if (skipWrite) return@launch

                    // A fetched summary passes through cleanSummary, while an existing summary is
                    // kept unchanged.
                    val backfilledSummary = current.summary ?: detail.summary?.let { cleanSummary(it) }
                    val backfilledEnd = airEndDate ?: current.airEndDate
                    val backfilled = current.copy(
                        airDate = airDate,
                        airEndDate = backfilledEnd,
                        summary = backfilledSummary,
                        airWeekday = airWeekday,
                        isFinished = computeIsFinished(
                            airDate, current.totalEpisodes, current.status,
                            backfilledEnd, current.airingStatusOverride
                        )
                    )
                    repository.updateAnimeInternal(backfilled)
                } catch (e: Exception) {
                    Log.e("AnimeTrack", "Failed to backfill detail for animeId=$animeId", e)
                }
            }
        }
    } catch (e: Exception) {
        // An insert failure is logged and shown in the add sheet, which stays open.
        Log.e("AnimeTrack", "Failed to insert anime", e)
        // addError falls back to the exception's toString when it has no message.
        _uiState.update { it.copy(addError = e.message ?: e.toString()) }
    }
}
