package com.taltezo.animetrack.push

import android.content.Context
import java.util.UUID

/**
 * Stand-in for the push vendor's SDK, which cannot be had here: it hands out this device's
 * registration id, a random id made once and kept in SharedPreferences. No message is delivered.
 */
object PushService {
    fun getRegistrationId(context: Context): String {
        val prefs = context.getSharedPreferences("push_service", Context.MODE_PRIVATE)
        return prefs.getString("registration_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("registration_id", it).apply() }
    }
}
