/*
 * Keeps running counters of app opens, usage seconds, added anime and completed anime in
 * DataStore, one Long key per counter and calendar period. Each record call adds to the day, month
 * and year counters in a single edit. getStats reads back the counters of the current period as a
 * Flow, and counters never written read as 0.
 */
package com.taltezo.animetrack.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** A span of the usage statistics: today, this month or this year. */
enum class StatsPeriod(val pattern: String) { DAY("yyyy-MM-dd"), MONTH("yyyy-MM"), YEAR("yyyy") }

/** The counts of one period. */
data class UsageStats(
    val openCount: Int = 0,
    val usageSeconds: Long = 0,
    val addedAnime: Int = 0,
    val completedAnime: Int = 0,
)

/** Counts app opens, usage time, added and completed anime per day, month and year. */
class UsageStatsRepository(private val dataStore: DataStore<Preferences>) {
    fun getStats(period: StatsPeriod): Flow<UsageStats> = dataStore.data.map { prefs ->
        fun count(name: String) = prefs[key(name, period)] ?: 0L
        UsageStats(count("open").toInt(), count("seconds"), count("added").toInt(), count("completed").toInt())
    }

    suspend fun recordAppOpen() = add("open", 1)

    suspend fun addUsageSeconds(seconds: Long) = add("seconds", seconds)

    suspend fun recordAnimeAdded() = add("added", 1)

    suspend fun recordAnimeCompleted() = add("completed", 1)

    /**
     * All three period keys change in one edit. For example, when the day counter holds 2 and the
     * month counter 10, recording one open leaves them at 3 and 11.
     */
    private suspend fun add(name: String, amount: Long) {
        dataStore.edit { prefs ->
            StatsPeriod.entries.forEach { prefs[key(name, it)] = (prefs[key(name, it)] ?: 0L) + amount }
        }
    }

    /**
     * The date is read at each call, so a new day, month or year starts from a missing key, which
     * counts as 0.
     */
    private fun key(name: String, period: StatsPeriod) =
        longPreferencesKey("${name}_" + LocalDate.now().format(DateTimeFormatter.ofPattern(period.pattern)))
}
