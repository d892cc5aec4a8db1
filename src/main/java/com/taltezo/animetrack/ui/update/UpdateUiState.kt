package com.taltezo.animetrack.ui.update

import com.taltezo.animetrack.data.remote.UpdateInfo

/**
 * What an update check found: a newer release ([updateInfo]), none ([upToDate]) or an [error];
 * then the download's SHA check and whether installing was refused.
 */
data class UpdateUiState(
    val updateInfo: UpdateInfo? = null,
    val upToDate: Boolean = false,
    val error: String? = null,
    val shaVerifyState: ShaVerifyState = ShaVerifyState.NONE,
    val installFailed: Boolean = false,
)
