package com.taltezo.animetrack.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.network.BilibiliFollowItem
import com.taltezo.animetrack.data.sync.BilibiliSyncManager

/**
 * Fetch the Bilibili follow list and separate watched and unwatched items.
 * Unwatched items are offered in a dialog for selection; if there are none, all items are synced directly.
 */
suspend fun fetchAndSyncFollowList(
    bilibiliSyncManager: BilibiliSyncManager,
    context: Context,
    isSyncing: MutableState<Boolean>,
    syncResult: MutableState<String?>,
    isSyncSuccess: MutableState<Boolean>,
    unwatchedItems: MutableState<List<BilibiliFollowItem>>,
    watchedItems: MutableState<List<BilibiliFollowItem>>,
    selectedIndices: MutableState<Set<Int>>,
    showSyncDialog: MutableState<Boolean>
) {
    // Only runs while a sync has been requested
    if (!isSyncing.value) return

    // Fetch follow list
    val result = bilibiliSyncManager.fetchFollowList()

    // On failure, the item lists, selection and dialog states keep their previous values.
    result.fold(
        onSuccess = { items ->
            // Separate watched and unwatched items
            val watched = mutableListOf<BilibiliFollowItem>()
            val unwatched = mutableListOf<BilibiliFollowItem>()

            items.forEach { item ->
                val (watchedEps, _) = BilibiliSyncManager.parseProgressToWatchedEpisodes(item.progress)
                // Zero parsed watched episodes means unwatched. Any positive count, for example 3,
                // means watched.
                if (watchedEps > 0) {
                    watched.add(item)
                } else {
                    unwatched.add(item)
                }
            }

            // If there are unwatched items, show them in dialog for selection
            if (unwatched.isNotEmpty()) {
                // The lists are filled before showSyncDialog is set, so the dialog never opens
                // showing a previous fetch's lists.
                unwatchedItems.value = unwatched
                watchedItems.value = watched
                selectedIndices.value = unwatched.indices.toSet() // Select all unwatched by default
                showSyncDialog.value = true
                // No sync runs on this path. The fetch ends here and the dialog holds the lists
                // and selection.
                isSyncing.value = false
            } else {
                // No unwatched items, sync watched items directly
                val syncResultCount = bilibiliSyncManager.syncSelectedItems(items)
                // Every item is watched here. An empty follow list also reaches this branch and
                // syncs an empty list.
                syncResultCount.fold(
                    onSuccess = { count ->
                        isSyncSuccess.value = true
                        syncResult.value = context.getString(R.string.bilibili_login_sync_complete, count)
                    },
                    onFailure = { error ->
                        isSyncSuccess.value = false
                        syncResult.value = context.getString(R.string.bilibili_login_sync_failed, error.message)
                    }
                )
                isSyncing.value = false
            }
        },
        onFailure = { error ->
            syncResult.value = context.getString(R.string.bilibili_login_sync_failed, error.message)
            isSyncSuccess.value = false
            isSyncing.value = false
        }
    )
}
