/*
 * Passes a logout request on to the Bilibili auth manager.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.auth.BilibiliAuthManager

suspend fun logout(bilibiliAuthManager: BilibiliAuthManager) {
    bilibiliAuthManager.logout()
}
