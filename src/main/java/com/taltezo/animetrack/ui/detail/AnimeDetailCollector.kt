/*
 * Starts detail loading for each non-null anime with a Bangumi id, until the view model's fetch
 * flag is set: complete records only refresh finish status, and incomplete ones trigger one API
 * fetch.
 */
package com.taltezo.animetrack.ui.detail

import com.taltezo.animetrack.model.Anime
import kotlinx.coroutines.flow.FlowCollector

/**
 * AnimeDetailViewModel 中 anime 流的 Collector。
 */
internal class AnimeDetailCollector<T> (
    private val viewModel: AnimeDetailViewModel
) : FlowCollector<Anime?> {

    override suspend fun emit(anime: Anime?) {
        if (anime == null) return
        if (!viewModel.hasFetchedDetail && anime.bangumiId != null) {
            if (anime.summaryFetched == true && anime.airDate != null &&
                anime.airWeekday != null && anime.airEndDate != null
            ) {
                viewModel.refreshFinishStatus(anime)
            } else {
                // The flag is set first, so later emissions skip the fetch.
                viewModel.hasFetchedDetail = true
                viewModel.fetchDetailFromApi(anime)
            }
        }
    }
}
