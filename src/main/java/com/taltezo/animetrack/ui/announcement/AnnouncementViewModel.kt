package com.taltezo.animetrack.ui.announcement

import androidx.lifecycle.ViewModel
import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.di.AppContainer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

data class Announcement(val id: Int, val title: String, val content: String)

/** [pendingShow]: [current] waits to be shown once no update dialog is pending. */
data class AnnouncementUiState(val pendingShow: Boolean = false, val current: Announcement? = null)

class AnnouncementViewModel : ViewModel() {
    val _uiState = MutableStateFlow(AnnouncementUiState())
    val uiState: StateFlow<AnnouncementUiState> = _uiState.asStateFlow()

    fun releasePendingShow() = _uiState.update { it.copy(pendingShow = false) }

    /** Marks [AnnouncementUiState.pendingShow] when the server's announcement was not shown on this device. */
    suspend fun checkAnnouncement() {
        val current = runCatching { RetrofitClient.userAuthApi.getAnnouncement() }.getOrNull() ?: return
        if (current.id != AppContainer.settingsRepository.shownAnnouncementId.first()) _uiState.value = AnnouncementUiState(true, current)
    }

    /** Closes the announcement, remembered as shown. */
    suspend fun close() {
        _uiState.value.current?.let { AppContainer.settingsRepository.setShownAnnouncementId(it.id) }
        _uiState.value = AnnouncementUiState()
    }
}
