package com.taltezo.animetrack.ui.home

import com.taltezo.animetrack.model.AnimeStatus
import com.taltezo.animetrack.ui.components.AddAnimeFormState

/** State of the home page; [selectedFilter] null shows every status. */
data class HomeUiState(
    val selectedFilter: AnimeStatus? = null,
    val localSearchQuery: String = "",
    val isLocalSearchActive: Boolean = false,
    val todayUpdatePinnedIds: Set<Int> = emptySet(),
    val isBannerDismissed: Boolean = false,
    val selectedAnimeId: Int? = null,
    val showAddDialog: Boolean = false,
    val addFormState: AddAnimeFormState = AddAnimeFormState(),
    val addError: String? = null,
    val isSaving: Boolean = false,
    val isDuplicate: Boolean = false,
    val animeAdded: Boolean = false,
    val addedAnimeId: Long? = null,
    val showCompletedMessage: Boolean = false,
)
