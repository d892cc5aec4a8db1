package com.taltezo.animetrack.ui.update

/** State of the app update check; [updateInfo] is the update waiting to be shown, null when none. */
data class UpdateUiState(val updateInfo: Any? = null)
