package com.taltezo.animetrack.data

import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.ui.home.SeriesMatcher

/**
 * [AnimeRepositoryImpl.reassignSeriesKeys] 的分配步骤。
 */
internal class SeriesKeyAssignment(
    private val allAnimes: List<Anime>,
) {
    /**
     * Returns SeriesMatcher's result unchanged. This step only computes keys and writes nothing.
     */
    fun run(): List<Anime> = SeriesMatcher.assignSeriesKeys(allAnimes)
}
