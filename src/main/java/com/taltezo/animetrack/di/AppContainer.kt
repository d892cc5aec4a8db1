package com.taltezo.animetrack.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.room.Room
import com.taltezo.animetrack.data.AnimeDatabase
import com.taltezo.animetrack.data.AnimeRepositoryImpl
import com.taltezo.animetrack.data.SettingsRepository
import com.taltezo.animetrack.data.auth.AuthManager
import com.taltezo.animetrack.data.sync.BangumiSyncManager
import com.taltezo.animetrack.ui.settings.applyBangumiProxySettings
import com.taltezo.animetrack.data.UsageStatsRepository
import com.taltezo.animetrack.data.auth.UserAuthManager
import com.taltezo.animetrack.data.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** Holds the app's single instances; [init] builds them when the Application starts. */
object AppContainer {
    lateinit var animeDatabase: AnimeDatabase
        private set
    lateinit var settingsRepository: SettingsRepository
        private set
    lateinit var animeRepository: AnimeRepositoryImpl
        private set
    lateinit var authManager: AuthManager
        private set
    lateinit var syncManager: BangumiSyncManager
        private set
    lateinit var usageStatsRepository: UsageStatsRepository
        private set

    /** Turns true once the first frame has been drawn. */
    val firstFrameRendered = MutableStateFlow(false)

    /** When this app session started, in epoch milliseconds; the usage dialog moves it past the time it records. */
    var sessionStartTime: Long = 0L

    private var scope: CoroutineScope? = null

    fun init(context: Context) {
        val appContext = context.applicationContext
        scope?.cancel()
        val newScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        scope = newScope
        val dataStore: DataStore<Preferences> = PreferenceDataStoreFactory.create(scope = newScope) {
            appContext.preferencesDataStoreFile("settings")
        }
        settingsRepository = SettingsRepository(dataStore)
        animeDatabase = Room.databaseBuilder(appContext, AnimeDatabase::class.java, "anime_database").build()
        animeRepository = AnimeRepositoryImpl(appContext, animeDatabase.animeDao())
        authManager = AuthManager(appContext)
        syncManager = BangumiSyncManager(authManager, animeRepository)
        newScope.launch { applyBangumiProxySettings() }
        usageStatsRepository = UsageStatsRepository(PreferenceDataStoreFactory.create(scope = newScope) {
            appContext.preferencesDataStoreFile("usage_stats")
        })
        newScope.launch { usageStatsRepository.recordAppOpen() }
        UserAuthManager(appContext).let {
            RetrofitClient.userAccessTokenProvider = it::accessTokenBlocking
            RetrofitClient.userAccessTokenRefresher = it::refreshBlocking
        }
        firstFrameRendered.value = false
        sessionStartTime = System.currentTimeMillis()
    }
}
