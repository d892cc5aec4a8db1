package com.taltezo.animetrack.data.sync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters
import com.taltezo.animetrack.data.backup.BackupManager
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.workManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Runs the WebDAV auto backup on the triggers its settings turn on. */
class WebDAVAutoSyncManager private constructor() {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var appContext: Context? = null

    /** The app-open trigger; also keeps the context the other triggers back up with. */
    fun onAppOpen(context: Context) {
        appContext = context.applicationContext
        scope.launch {
            if (AppContainer.settingsRepository.webdavAutoSyncOnAppOpen.first()) autoBackup(context.applicationContext)
        }
    }

    /** Called after the anime list changed; backs up when auto-sync on data change is on. */
    fun notifyDataChanged() {
        val context = appContext ?: return
        scope.launch {
            if (AppContainer.settingsRepository.webdavAutoSyncOnDataChange.first()) autoBackup(context)
        }
    }

    /** Backs up when auto-sync is on (and, with Wi-Fi only, on Wi-Fi); false when it failed. */
    suspend fun autoBackup(context: Context): Boolean {
        val settings = AppContainer.settingsRepository
        if (!settings.webdavAutoSyncEnabled.first()) return true
        if (settings.webdavAutoSyncWifiOnly.first()) {
            val manager = context.getSystemService(ConnectivityManager::class.java)!!
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
            if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) != true) return true
        }
        val strategy = if (settings.webdavAutoSyncUseCustomStrategy.first()) {
            settings.webdavAutoSyncBackupStrategy.first()
        } else {
            settings.webdavBackupStrategy.first()
        }
        return try {
            BackupManager.backupToWebDAV(context, settings, AppContainer.animeRepository, strategy)
            true
        } catch (e: Exception) {
            Log.e("AnimeTrack", "WebDAV auto backup failed", e)
            false
        }
    }

    /** Schedules the periodic backup (interval 0, 1, 2 = 6, 12, 24 hours) or cancels it. */
    suspend fun updateSchedule(context: Context) {
        val settings = AppContainer.settingsRepository
        if (settings.webdavAutoSyncEnabled.first() && settings.webdavAutoSyncScheduled.first()) {
            val hours = listOf(6L, 12L, 24L)[settings.webdavAutoSyncInterval.first().coerceIn(0, 2)]
            workManager(context).enqueueUniquePeriodicWork(
                WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE,
                PeriodicWorkRequestBuilder<WebDAVAutoSyncWorker>(hours, TimeUnit.HOURS).build()
            )
        } else {
            workManager(context).cancelUniqueWork(WORK_NAME)
        }
    }

    companion object {
        const val WORK_NAME = "webdav_auto_sync"

        @Volatile
        private var instance: WebDAVAutoSyncManager? = null

        fun getInstance(): WebDAVAutoSyncManager =
            instance ?: synchronized(this) { instance ?: WebDAVAutoSyncManager().also { instance = it } }
    }
}

/** The scheduled trigger of the WebDAV auto backup. */
class WebDAVAutoSyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result =
        if (WebDAVAutoSyncManager.getInstance().autoBackup(applicationContext)) Result.success() else Result.retry()
}
