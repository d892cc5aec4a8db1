/*
 * Syncs a chosen list of follow items and shows the progress and outcome in Compose state. The
 * busy flag is set around the call, and the result text and success flag come from the returned
 * Result's count or error message.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.network.BilibiliFollowItem
import com.taltezo.animetrack.data.sync.BilibiliSyncManager

suspend fun syncSelectedItems(
    bilibiliSyncManager: BilibiliSyncManager,
    itemsToSync: List<BilibiliFollowItem>,
    context: Context,
    isSyncing: MutableState<Boolean>,
    syncResult: MutableState<String?>,
    isSyncSuccess: MutableState<Boolean>
) {
    // This is set before the suspending call so the UI shows a busy state while the call runs.
    isSyncing.value = true
    // Clears the previous message so an old result is not shown during this sync.
    syncResult.value = null

    val result = bilibiliSyncManager.syncSelectedItems(itemsToSync)
    
    result.fold(
        onSuccess = { count ->
            isSyncSuccess.value = true
            syncResult.value = context.getString(R.string.bilibili_login_sync_complete, count)
        },
        onFailure = { error ->
            isSyncSuccess.value = false
            syncResult.value = context.getString(R.string.bilibili_login_sync_failed, error.message)
        }
    )

    // This runs after either fold branch, so the busy state ends on both success and failure.
    isSyncing.value = false
}
