package com.taltezo.animetrack.push

import android.content.Context
import com.taltezo.animetrack.data.auth.UserAuthManager
import com.taltezo.animetrack.data.network.RegistrationIdRequest
import com.taltezo.animetrack.data.network.RetrofitClient
import kotlinx.coroutines.flow.first

/** Tells the account server this device's push registration id, once per account and id. */
object PushRegistrationHelper {
    suspend fun reportRegistrationIdIfNeeded(context: Context) {
        val username = UserAuthManager(context).username.first() ?: return
        val reported = "$username:" + PushService.getRegistrationId(context)
        val prefs = context.getSharedPreferences("push_registration", Context.MODE_PRIVATE)
        if (prefs.getString("reported", null) == reported) return
        val response = RetrofitClient.userAuthApi.updateRegistrationId(
            RegistrationIdRequest(PushService.getRegistrationId(context))
        )
        if (response.success) prefs.edit().putString("reported", reported).apply()
    }
}
