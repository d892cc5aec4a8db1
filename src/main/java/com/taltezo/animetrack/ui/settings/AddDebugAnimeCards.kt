/*
 * Inserts as many generated anime as debugCardCount holds into the repository, each titled with a
 * localized prefix and a 1-based number, then shows a short toast with that count.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.AnimeRepository
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus

/** Adds random test anime cards. */
internal suspend fun addDebugAnimeCards(
    context: Context,
    debugCardCount: MutableIntState,
    animeRepository: AnimeRepository,
) {
    val statuses = AnimeStatus.entries
    val prefix = context.getString(R.string.developer_debug_anime_prefix)
    // The range is built once from the current count, so a count of zero or less inserts nothing,
    // though the toast still appears.
    for (index in 0 until debugCardCount.intValue) {
        animeRepository.insertAnime(
            Anime(
                0,
                "$prefix ${index + 1}",
                12,
                (0..12).random(),
                statuses.random(),
                (0..10).random().toFloat(),
                "",
            ),
        )
    }

    Toast.makeText(
        context,
        context.getString(R.string.developer_added_debug_cards, debugCardCount.intValue),
        Toast.LENGTH_SHORT,
    ).show()
}
