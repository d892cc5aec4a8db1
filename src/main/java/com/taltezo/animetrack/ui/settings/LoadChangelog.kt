package com.taltezo.animetrack.ui.settings

import androidx.compose.runtime.MutableState
import com.taltezo.animetrack.data.remote.UpdateRepository

/**
 * Loads changelog content and shows dialog.
 */
suspend fun loadChangelog(
    changelogContent: MutableState<String>,
    changelogLoading: MutableState<Boolean>,
    showChangelogDialog: MutableState<Boolean>
) {
    val updateRepository = UpdateRepository()
    // A fixed version tag is used, so the content does not follow the installed build.
    changelogContent.value = updateRepository.getCurrentVersionChangelog("v0.5.0-beta")
    // If the fetch throws, loading is never cleared and the dialog stays hidden.
    changelogLoading.value = false
    showChangelogDialog.value = true
}
