/*
 * Holds two push flags and a preferred time split into separate hour and minute integers.
 */
package com.taltezo.animetrack.data.network

data class PushSettings(
    val pushEnabled: Boolean,
    val dailyPushEnabled: Boolean,
    val preferredHour: Int,
    val preferredMinute: Int
)
