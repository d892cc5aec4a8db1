/*
 * Account display data for Bangumi; name and avatar default to null, sync to Idle.
 */
package com.taltezo.animetrack.ui.settings

data class BangumiAccountUiState(
    val nickname: String? = null,
    val avatar: String? = null,
    val syncState: BangumiSyncState = BangumiSyncState.Idle,
)
