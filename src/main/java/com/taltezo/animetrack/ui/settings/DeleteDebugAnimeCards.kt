/*
 * Deletes every stored anime whose title starts with the debug prefix, which titles from
 * addDebugAnimeCards match, then toasts either the deleted count or a none-found message.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context
import android.widget.Toast
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.AnimeRepository
import kotlinx.coroutines.flow.first

/** Removes test anime cards added by the debug tools. */
internal suspend fun deleteDebugAnimeCards(
    animeRepository: AnimeRepository,
    context: Context,
) {
    val prefix = context.getString(R.string.developer_debug_anime_prefix)
    // first() takes one snapshot of the list, so the deletions below work on a fixed set rather
    // than following later emissions.
    val deletedCards = animeRepository.getAllAnimes().first()
        .filter { it.title.startsWith(prefix) }
    deletedCards.forEach { anime -> animeRepository.deleteAnime(anime) }

    Toast.makeText(
        context,
        if (deletedCards.isEmpty()) {
            context.getString(R.string.developer_no_debug_cards)
        } else {
            context.getString(R.string.developer_deleted_debug_cards, deletedCards.size)
        },
        Toast.LENGTH_SHORT,
    ).show()
}
