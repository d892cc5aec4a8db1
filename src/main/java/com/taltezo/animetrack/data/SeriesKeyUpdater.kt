/*
 * Writes each anime in the given list back through animeDao.updateAnime, one suspending call at a
 * time, in list order.
 */
package com.taltezo.animetrack.data

import com.taltezo.animetrack.model.Anime

/**
 * [AnimeRepositoryImpl.reassignSeriesKeys] 的逐条更新步骤。
 */
internal class SeriesKeyUpdater(
    private val changed: List<Anime>,
    private val impl: AnimeRepositoryImpl,
) {
    suspend fun run() {
        for (anime in changed) {
            impl.animeDao.updateAnime(anime)
        }
    }
}
