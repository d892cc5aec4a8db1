package com.taltezo.animetrack.ui.announcement

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** [pendingShow]: an announcement waits to be shown once no update dialog is pending. */
data class AnnouncementUiState(val pendingShow: Boolean = false)

class AnnouncementViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(AnnouncementUiState())
    val uiState: StateFlow<AnnouncementUiState> = _uiState.asStateFlow()

    fun releasePendingShow() = _uiState.update { it.copy(pendingShow = false) }
}
