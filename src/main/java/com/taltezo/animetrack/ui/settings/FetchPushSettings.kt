/*
 * Returns push settings straight from the user auth API's getPushSettings call, without
 * conversion.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.network.PushSettingsResponse
import com.taltezo.animetrack.data.network.RetrofitClient

internal suspend fun fetchPushSettings(): PushSettingsResponse {
    return RetrofitClient.userAuthApi.getPushSettings()
}
