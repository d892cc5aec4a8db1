package com.taltezo.animetrack

import com.taltezo.animetrack.di.AppContainer
import kotlinx.coroutines.runBlocking

/**
 * The tests' application (robolectric.properties): a user who has finished the onboarding, so
 * tests start on the main pages. OnboardingTest and StartApp use the real application.
 */
class OnboardedTestApplication : AnimeTrackApplication() {
    override fun onCreate() {
        super.onCreate()
        runBlocking { AppContainer.settingsRepository.setOnboardingCompleted(true) }
    }
}
