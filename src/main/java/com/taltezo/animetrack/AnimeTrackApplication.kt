package com.taltezo.animetrack

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.close
import com.taltezo.animetrack.data.sync.WebDAVAutoSyncManager
import com.taltezo.animetrack.di.AppContainer

open class AnimeTrackApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContainer.init(this)
        WebDAVAutoSyncManager.getInstance().onAppOpen(this)
    }
}

private var workManagerOwner: Context? = null

/**
 * WorkManager for this Application, made on first use (no manifest provider starts it here). A
 * new Application, as each Robolectric test has, replaces the one the previous Application made.
 */
@Suppress("RestrictedApi")
fun workManager(context: Context): WorkManager = synchronized(WorkManagerImpl::class.java) {
    val app = context.applicationContext
    if (workManagerOwner !== app) {
        WorkManagerImpl.getInstance()?.close()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().build()))
        workManagerOwner = app
    }
    WorkManager.getInstance(app)
}
