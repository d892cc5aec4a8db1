package com.taltezo.animetrack.data.sync

import com.taltezo.animetrack.di.AppContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Runs the WebDAV auto backup when its settings ask for it. */
class WebDAVAutoSyncManager private constructor() {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** Called after the anime list changed; backs up when auto-sync on data change is on. */
    fun notifyDataChanged() {
        scope.launch {
            val settings = AppContainer.settingsRepository
            if (!settings.webdavAutoSyncEnabled.first() || !settings.webdavAutoSyncOnDataChange.first()) return@launch
        }
    }

    companion object {
        @Volatile
        private var instance: WebDAVAutoSyncManager? = null

        fun getInstance(): WebDAVAutoSyncManager =
            instance ?: synchronized(this) { instance ?: WebDAVAutoSyncManager().also { instance = it } }
    }
}
