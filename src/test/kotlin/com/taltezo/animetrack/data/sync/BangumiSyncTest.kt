/*
 * Exercises the Bangumi sync against StubServer's in-memory JSON. It covers pushing a new anime's
 * status, progress, cover and account subscription; pulling remote collection changes into the
 * library; refusing pushes without a usable token; the background metadata pass; and the cover-URL
 * batcher. Each test logs in by saving tokens and a profile through the shared auth manager, then
 * reads or changes the stub's collections for user tester. It polls with waitFor, because much of
 * the work completes in the background. tearDown clears the user token provider that the first
 * test sets.
 */
package com.taltezo.animetrack.data.sync

import com.google.gson.JsonObject
import com.taltezo.animetrack.data.downloadCoverAsync
import com.taltezo.animetrack.data.ensureCoverBatcherStarted
import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.data.searchBangumi
import com.taltezo.animetrack.data.syncCoversInBackground
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus
import com.taltezo.animetrack.stubs.StubServer
import com.taltezo.animetrack.ui.settings.registerAndLogIn
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BangumiSyncTest {
    init { StubServer.start() }

    private val repository = AppContainer.animeRepository
    private val auth = AppContainer.authManager
    private val sync = AppContainer.syncManager

    /**
     * logout clears whatever an earlier test left behind. The default expiry is an hour ahead, so
     * no refresh is needed. The username "tester" is the key collections() reads under.
     */
    private fun login(expiresAt: Long = System.currentTimeMillis() + 3_600_000) = runBlocking<Unit> {
        auth.logout()
        auth.saveTokens("bgm-test-token", "bgm-test-token-refresh", expiresAt)
        auth.saveUserProfile(null, "Tester", 1, "tester")
    }

    private fun collections() = StubServer.data.getAsJsonObject("bangumi").getAsJsonObject("users")
        .getAsJsonObject("tester").getAsJsonArray("collections")

    /**
     * Holds StubServer's monitor while walking the array. Gives null when the subject has no
     * entry.
     */
    private fun remote(subjectId: Int): JsonObject? = synchronized(StubServer) {
        collections().map { it.asJsonObject }.firstOrNull { it["subject_id"].asInt == subjectId }
    }

    /**
     * Tries the block up to 600 times, 100 ms apart (about 60 seconds). It returns the first
     * non-null value, or throws "timed out".
     */
    private fun <T : Any> waitFor(block: suspend () -> T?): T = runBlocking {
        repeat(600) { block()?.let { return@runBlocking it }; Thread.sleep(100) }
        error("timed out")
    }

    @After
    fun tearDown() {
        // The provider is a shared static, so leaving a test's token set would affect later tests.
        RetrofitClient.userAccessTokenProvider = null
    }

    @Test
    fun addedAnimeGetsLocalCoverRemoteStatusAndSubscription() = runBlocking<Unit> {
        login()
        // Registers and logs in an account named kei. Its token is handed to RetrofitClient for
        // the subscription call checked below.
        val token = registerAndLogIn("kei").accessToken
        RetrofitClient.userAccessTokenProvider = { token }
        // single() asserts that this query finds exactly one subject. Its remote cover URL is used
        // as the starting cover.
        val cover = repository.searchBangumi("星空接力 第二季").single().coverUrl
        val anime = Anime(title = "星空接力 第二季", bangumiId = 102, coverUrl = cover, watchedEpisodes = 3, status = AnimeStatus.WATCHING)
        val id = repository.insertAnime(anime).toInt()
        repository.downloadCoverAsync(id, cover, 102, null)
        // The stored coverUrl is replaced by a local file path once the download finishes, so a
        // value without the http prefix means it has finished.
        val local = waitFor { repository.getAnimeById(id)?.coverUrl?.takeIf { !it.startsWith("http") } }
        assertTrue(File(local).length() > 0)
        // The remote entry appears with the local progress of 3. Type 3 is what WATCHING is pushed
        // as. The next test reads type 2 as completed and type 1 as plan to watch.
        val entry = waitFor { remote(102)?.takeIf { it["ep_status"].asInt == 3 } }
        assertEquals(3, entry["type"].asInt)
        // Waits until kei's subscription list in the stub's account data has exactly one entry.
        waitFor<Any> { StubServer.data.getAsJsonObject("account").getAsJsonObject("subscriptions").getAsJsonArray("kei")?.takeIf { it.size() == 1 } }
    }

    @Test
    fun remoteChangesComeIntoTheLibrary() = runBlocking<Unit> {
        // An expired token is refreshed first.
        login(expiresAt = System.currentTimeMillis() - 1)
        repository.animeDao.insertAnime(Anime(title = "灯笼厨房", bangumiId = 205, watchedEpisodes = 5, status = AnimeStatus.WATCHING))
        // Subject 205 already has a remote entry. It is changed to completed with 24 episodes, and
        // a new entry for 101 is added as planned.
        remote(205)!!.apply { addProperty("type", 2); addProperty("ep_status", 24) }
        collections().add(JsonObject().apply { addProperty("subject_id", 101); addProperty("type", 1); addProperty("ep_status", 0) })
        // Two changes: 205 is updated and 101 is added. The second call returns 0, because nothing
        // differs any more.
        assertEquals(2, sync.syncRemoteToLocal())
        val updated = repository.getAnimeByBangumiId(205)!!
        assertEquals(AnimeStatus.COMPLETED, updated.status)
        assertEquals(24, updated.watchedEpisodes)
        val added = repository.getAnimeByBangumiId(101)!!
        assertEquals(AnimeStatus.PLAN_TO_WATCH, added.status)
        // The added row's end date is the same 2024-03-25 that subject 101's detail gives in
        // RemoteLookupsTest.
        assertEquals("2024-03-25", added.airEndDate)
        assertEquals(0, sync.syncRemoteToLocal())
    }

    @Test
    fun nothingIsPushedWithoutAValidTokenOrForAnUnknownSubject() = runBlocking<Unit> {
        login()
        // An unknown subject gives false even with a valid login.
        assertFalse(sync.pushStatusToRemote(999, AnimeStatus.WATCHING))
        // An expired token whose refresh fails: the push returns false, and the manager reports
        // logged out.
        auth.saveTokens("old", "refused", System.currentTimeMillis() - 1)
        assertFalse(sync.pushStatusToRemote(101, AnimeStatus.COMPLETED))
        assertFalse(auth.isLoggedInFlow.first())
        auth.logout()
        assertFalse(sync.pushProgressThenStatus(101, 2, AnimeStatus.WATCHING))
        assertEquals(0, sync.syncRemoteToLocal())
        // No push along the way created an entry for 101.
        assertNull(remote(101))
    }

    @Test
    fun backgroundSyncFillsMetadataAndStacksSeries() = runBlocking<Unit> {
        // The background pass matches this title to subject 101 and moves the bracketed "rewatch"
        // into notes. Because the row is COMPLETED, watched becomes the subject's 12 episodes.
        val first = repository.animeDao.insertAnime(Anime(title = "Hoshizora Relay (rewatch)", status = AnimeStatus.COMPLETED)).toInt()
        repository.animeDao.insertAnime(Anime(title = "Hoshizora Relay 2nd Season"))
        repository.syncCoversInBackground(emptyList())
        val synced = repository.getAnimeById(first)!!
        assertEquals(101, synced.bangumiId)
        assertEquals("rewatch", synced.notes)
        assertEquals(7.6f, synced.rating)
        assertEquals(12, synced.watchedEpisodes)
        val keys = repository.getAllAnimes().first().map { it.seriesKey }
        // Both seasons end up with the same non-null seriesKey.
        assertTrue(keys.all { it == keys[0] } && keys[0] != null)
        // The cover download continues after the metadata pass, so the test waits for a local
        // path.
        waitFor<Any> { repository.getAnimeById(first)?.coverUrl?.takeIf { !it.startsWith("http") } }
    }

    @Test
    fun laterCoverForTheSameAnimeWins() = runBlocking<Unit> {
        val id = repository.animeDao.insertAnime(Anime(title = "x")).toInt()
        // The second write for the same id replaces the first in the map, so the batcher stores
        // "/second".
        repository.pendingCoverUrlUpdates[id] = "/first"
        repository.pendingCoverUrlUpdates[id] = "/second"
        repository.ensureCoverBatcherStarted()
        assertEquals("/second", waitFor { repository.getAnimeById(id)?.coverUrl })
        // Downloading a missing cover fails. Half a second later the stored value is unchanged.
        repository.downloadCoverAsync(id, StubServer.url("/covers/missing.png"), 5, null)
        Thread.sleep(500)
        assertEquals("/second", repository.getAnimeById(id)!!.coverUrl)
    }
}
