package com.taltezo.animetrack.data

import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.ui.home.SeriesMatcher
import kotlinx.coroutines.flow.first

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

/** Gives every anime its series key and writes the ones whose key changed. */
internal suspend fun AnimeRepositoryImpl.reassignSeriesKeys() {
    SeriesKeyUpdater(SeriesKeyAssignment(animeDao.getAllAnimes().first()).run(), this).run()
}
