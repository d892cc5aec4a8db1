package com.taltezo.animetrack.ui.schedule

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.taltezo.animetrack.model.Anime

// Grid cell: one cover card that reports the anime's id when clicked.
internal class AnimeCoverGridItemContent(
    private val items: List<Anime>,
    private val onClick: Function1<Int, Unit>,
) {
    @Composable
    @JvmSynthetic
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The grid supplies the index, and it must be within items.
        val anime = items[index]
        // Only the anime's id is passed upward, never the Anime object or its grid index.
        CoverCard(anime, { onClick(anime.id) })
    }
}
