/*
 * Settings helpers for Bilibili auto-sync: one stores the toggle, and the other syncs the watched
 * follow-list entries when the toggle is on.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context
import com.taltezo.animetrack.data.auth.BilibiliAuthManager
import com.taltezo.animetrack.data.sync.BilibiliSyncManager
import kotlinx.coroutines.flow.first

suspend fun setAutoSync(bilibiliAuthManager: BilibiliAuthManager, enabled: Boolean) {
    bilibiliAuthManager.setBilibiliAutoSync(enabled)
}

/** At the app's start, while auto-sync is on: adds the follow list's watched items. */
suspend fun autoSyncBilibili(context: Context) {
    // first() reads just the current stored setting and stops collecting.
    if (!BilibiliAuthManager(context).autoSync.first()) return
    val syncManager = BilibiliSyncManager(context)
    // Only entries whose parsed watched-episode count is above zero are synced, and no message is
    // shown if the fetch or the sync fails.
    syncManager.fetchFollowList().onSuccess { items ->
        syncManager.syncSelectedItems(items.filter { BilibiliSyncManager.parseProgressToWatchedEpisodes(it.progress).first > 0 })
    }
}
