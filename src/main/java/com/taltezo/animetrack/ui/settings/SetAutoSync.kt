package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.auth.BilibiliAuthManager

/**
 * Thin wrapper so settings UI code can change the auto-sync preference.
 */
suspend fun setAutoSync(bilibiliAuthManager: BilibiliAuthManager, enabled: Boolean) {
    bilibiliAuthManager.setBilibiliAutoSync(enabled)
}
