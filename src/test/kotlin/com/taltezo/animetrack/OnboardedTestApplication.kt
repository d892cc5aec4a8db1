package com.taltezo.animetrack

import com.taltezo.animetrack.data.auth.BilibiliAuthManager
import com.taltezo.animetrack.data.auth.UserAuthManager
import com.taltezo.animetrack.di.AppContainer
import kotlinx.coroutines.runBlocking

/**
 * The tests' application (robolectric.properties): a user who has finished the onboarding, so
 * tests start on the main pages, logged out of every account. OnboardingTest and StartApp use the real application.
 */
class OnboardedTestApplication : AnimeTrackApplication() {
    override fun onCreate() {
        super.onCreate()
        runBlocking {
            AppContainer.settingsRepository.setOnboardingCompleted(true)
            // The accounts' stores outlive a test, so each test starts logged out.
            UserAuthManager(this@OnboardedTestApplication).logout()
            BilibiliAuthManager(this@OnboardedTestApplication).logout()
            AppContainer.authManager.logout()
        }
    }
}
