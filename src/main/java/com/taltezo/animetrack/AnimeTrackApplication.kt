package com.taltezo.animetrack

import android.app.Application
import com.taltezo.animetrack.di.AppContainer

open class AnimeTrackApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContainer.init(this)
    }
}
