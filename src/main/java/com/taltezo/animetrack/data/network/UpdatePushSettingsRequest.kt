/*
 * Holds the push and daily-push switches plus a preferred hour and minute, with no range check on
 * either integer.
 */
package com.taltezo.animetrack.data.network

data class UpdatePushSettingsRequest(
    val pushEnabled: Boolean,
    val dailyPushEnabled: Boolean,
    val preferredHour: Int,
    val preferredMinute: Int
)
