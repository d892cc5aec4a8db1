/*
 * Merges a chosen search result into the detail edit state. The entry function fetches detail for
 * the source, then a source-specific merge takes each field from the fetched detail first, then
 * the search result, then the current edit state, and clears the cover search list. Only edit
 * state changes here; nothing is written to the repository.
 */
package com.taltezo.animetrack.ui.detail

import com.taltezo.animetrack.data.getTmdbTvDetail
import com.taltezo.animetrack.data.network.BangumiSubjectDetail
import com.taltezo.animetrack.data.network.TmdbTvDetail
import com.taltezo.animetrack.model.SearchResult
import com.taltezo.animetrack.model.SearchSource
import com.taltezo.animetrack.util.cleanSummary

/**
 * [AnimeDetailViewModel] extension：[applySelectedCover]。
 *
 * 用户在搜索结果选中替换封面后，按来源分流：BANGUMI 拉一次 [BangumiSubjectDetail]；
 * TMDB 拉一次 [TmdbTvDetail]；ALL 不做处理。TMDB 详情拉取失败时按无详情处理，
 * 不阻断用户操作。
 */
internal suspend fun AnimeDetailViewModel.applySelectedCover(
    result: SearchResult,
    newCoverUrl: String
) {
    when (result.source) {
        SearchSource.BANGUMI -> {
            // Detail may be null, and the merge then falls back field by field.
            val detail = tryFetchDetail(result.sourceId)
            applyBangumiCover(result, detail, newCoverUrl)
        }
        SearchSource.TMDB -> {
            // Any exception becomes null, so the cover is still applied from the search result
            // alone.
            val detail = try {
                repository.getTmdbTvDetail(result.sourceId)
            } catch (e: Exception) {
                null
            }
            applyTmdbCover(result, detail, newCoverUrl)
        }
        // Edit state, including the open search list, is left untouched.
        SearchSource.ALL -> Unit
    }
}

private fun AnimeDetailViewModel.applyBangumiCover(
    result: SearchResult,
    detail: BangumiSubjectDetail?,
    newCoverUrl: String
) {
    val fetchedEpisodes = detail?.eps?.takeIf { it > 0 } ?: 0
    val totalEpisodes = detail?.totalEpisodes?.takeIf { it > 0 } ?: 0
    val searchEpisodes = result.episodeCount.takeIf { it != null && it > 0 } ?: 0
    // Positive values win in this order: eps 0, totalEpisodes 12 and a search count of 13 give 12,
    // and all zero keeps the current count.
    val episodeCount = when {
        fetchedEpisodes > 0 -> fetchedEpisodes
        totalEpisodes > 0 -> totalEpisodes
        searchEpisodes > 0 -> searchEpisodes
        else -> _editState.value.totalEpisodes // 保持不变
    }

    // Only the fetched summary is cleaned; result.summary is used as given.
    val fetchedSummary = detail?.summary?.let { cleanSummary(it) }
    val summary: String? = fetchedSummary ?: result.summary ?: _editState.value.summary

    _editState.value = _editState.value.copy(
        title = result.title,
        coverUrl = newCoverUrl,
        totalEpisodes = episodeCount,
        airDate = detail?.date ?: result.airDate ?: _editState.value.airDate,
        airWeekday = detail?.airWeekday ?: _editState.value.airWeekday,
        bangumiId = result.sourceId,
        summary = summary,
        coverSearchResults = null
    )
}

private fun AnimeDetailViewModel.applyTmdbCover(
    result: SearchResult,
    detail: TmdbTvDetail?,
    newCoverUrl: String
) {
    val tmdbEpCount = detail?.numberOfEpisodes?.takeIf { it > 0 }
    val searchEpCount = result.episodeCount?.takeIf { it > 0 }
    val keptEps = _editState.value.totalEpisodes
    // Non-positive counts are skipped, as on the Bangumi path, so the kept value stays.
    val episodeCount = tmdbEpCount ?: searchEpCount ?: keptEps
    val summary = detail?.overview?.let { cleanSummary(it) } ?: result.summary ?: _editState.value.summary
    _editState.value = _editState.value.copy(
        title = result.title,
        coverUrl = newCoverUrl,
        totalEpisodes = episodeCount,
        airDate = detail?.firstAirDate ?: result.airDate ?: _editState.value.airDate,
        tmdbId = result.sourceId,
        summary = summary,
        coverSearchResults = null
    )
}
