package com.taltezo.animetrack.ui.settings

/** Where a pull from or push to the Bangumi collection stands. */
sealed interface BangumiSyncState {
    data object Idle : BangumiSyncState
    data class Running(val pull: Boolean) : BangumiSyncState
    data class Done(val pull: Boolean) : BangumiSyncState
    data class Failed(val message: String) : BangumiSyncState
}
