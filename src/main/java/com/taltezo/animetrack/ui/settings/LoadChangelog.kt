package com.taltezo.animetrack.ui.settings

import androidx.compose.runtime.MutableState
import com.taltezo.animetrack.data.remote.UpdateRepository

/**
 * Loads changelog content and shows dialog.
 */
suspend fun loadChangelog(
    changelogContent: MutableState<String>,
    changelogLoading: MutableState<Boolean>,
    showChangelogDialog: MutableState<Boolean>,
    version: String
) {
    val updateRepository = UpdateRepository()
    // The tag follows the installed build's version.
    changelogContent.value = updateRepository.getCurrentVersionChangelog("v$version")
    // If the fetch throws, loading is never cleared and the dialog stays hidden.
    changelogLoading.value = false
    showChangelogDialog.value = true
}
