/*
 * Syncs every item held in the watched-items state, such as the watched list saved when the
 * selection dialog opens. It reports the count or the error through the shared Compose state, in
 * the same way as syncSelectedItems in this package.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.network.BilibiliFollowItem
import com.taltezo.animetrack.data.sync.BilibiliSyncManager

suspend fun syncWatchedItems(
    bilibiliSyncManager: BilibiliSyncManager,
    context: Context,
    isSyncing: MutableState<Boolean>,
    syncResult: MutableState<String?>,
    watchedItems: MutableState<List<BilibiliFollowItem>>,
    isSyncSuccess: MutableState<Boolean>
) {
    isSyncing.value = true
    // Cleared first so an earlier result message does not stay on screen.
    syncResult.value = null
    
    // Sync all watched items
    val itemsToSync = watchedItems.value
    // The list is read once, so replacing watchedItems during the sync does not change what this
    // call sends.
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

    // This runs after both fold branches, ending the busy state in either case.
    isSyncing.value = false
}
