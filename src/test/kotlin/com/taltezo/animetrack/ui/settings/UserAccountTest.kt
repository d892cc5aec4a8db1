/*
 * Exercises account flows against the account stub. Registration, login, avatar upload, password
 * change and logout go through the screens, and token refresh goes through RetrofitClient's API.
 * The screen helpers are also called directly to check the error text they set. pickAvatar answers
 * the image picker with a file of given bytes. offMainThread runs suspend helpers on another
 * thread while the main looper is kept running.
 */
package com.taltezo.animetrack.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.taltezo.animetrack.data.auth.UserAuthManager
import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.data.network.UploadAvatarResponse
import com.taltezo.animetrack.stubs.StubServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UserAccountTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Lazy, so the activity already exists when the manager is first read.
     */
    private val manager by lazy { UserAuthManager(rule.activity) }

    @Before
    fun setUp() {
        StubServer.start()
    }

    /**
     * Finds the editable field whose text matches the given label.
     */
    private fun type(field: String, text: String) =
        rule.onNode(hasSetTextAction() and hasText(field)).performTextReplacement(text)

    private fun tap(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()

    private fun waitFor(text: String) = rule.waitUntil(60_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun pickAvatar(bytes: ByteArray) {
        // The button stays disabled until the previous upload has finished.
        rule.waitUntil(60_000) { runCatching { rule.onNodeWithContentDescription("Avatar").assertIsEnabled() }.isSuccess }
        rule.onNodeWithContentDescription("Avatar").performClick()
        // The file is written after the click and before the picker is answered.
        val file = File(rule.activity.cacheDir, "pick.png").apply { writeBytes(bytes) }
        val activity = shadowOf(rule.activity)
        rule.waitUntil(60_000) { activity.peekNextStartedActivityForResult() != null }
        val request = activity.nextStartedActivityForResult
        rule.runOnUiThread { activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
    }

    @Test
    fun newUserRegistersLogsInUploadsAvatarChangesPasswordAndLogsOut() {
        // A state flag shows the register screen first and switches to login when its onBack
        // fires.
        rule.setContent {
            var registering by remember { mutableStateOf(true) }
            if (registering) UserRegisterScreen(onBack = { registering = false })
            else UserLoginScreen(onBack = {}, onNavigateToRegister = {})
        }
        type("Username", "mika")
        type("Password", "secret1")
        type("Confirm password", "secret1")
        tap("Sign up")
        // This text belongs to the login screen, so its arrival shows that sign-up finished and
        // the screen switched.
        waitFor("No account? Sign up")
        type("Username", "mika")
        type("Password", "secret1")
        tap("Log in")
        // Change password appears only once the login has succeeded.
        waitFor("Change password")
        assertEquals("mika", runBlocking { manager.username.first() })

        // An 8 by 8 pixel, all-red bitmap encoded as PNG at quality 100.
        val red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        pickAvatar(ByteArrayOutputStream().also { red.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
        // The avatar's center in window coordinates, used to read the pixel below.
        val center = rule.onNodeWithContentDescription("Avatar").fetchSemanticsNode().boundsInWindow.center
        val view = rule.activity.window.decorView
        rule.waitUntil(60_000) {
            // Draws the whole window into a bitmap and waits until the avatar's center pixel is
            // red, which means the uploaded image is shown.
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }.getPixel(center.x.toInt(), center.y.toInt()) == Color.RED
        }
        // 2 × 1024 × 1024 + 1 = 2,097,153 zero bytes, one byte over 2 MiB.
        pickAvatar(ByteArray(2 * 1024 * 1024 + 1))
        waitFor("Image is too large")

        tap("Change password")
        // A wrong current password must bring back the server's error message.
        type("Current password", "wrong")
        type("New password", "secret2")
        type("Confirm new password", "secret2")
        tap("Confirm change")
        waitFor("Current password is wrong")
        // The new-password fields still hold secret2, so only the current password changes.
        type("Current password", "secret1")
        tap("Confirm change")
        // The dialog closes after a successful change.
        rule.waitUntil(60_000) { rule.onAllNodes(hasText("Confirm change")).fetchSemanticsNodes().isEmpty() }

        tap("Log out")
        waitFor("No account? Sign up")
        // Logging out must clear the cached refresh token.
        assertNull(runBlocking { manager.getCachedRefreshToken() })
    }

    @Test
    fun aRefusedAccessTokenIsRefreshedAndARefusedRefreshLogsOut() = runBlocking<Unit> {
        val api = RetrofitClient.userAuthApi
        val login = registerAndLogIn("rin")
        // As if the server let this token expire.
        manager.saveLogin("expired", login.refreshToken!!, 1, "rin", null, null, null)
        // The expired token is refused, refreshed with the valid refresh token, and the request
        // then succeeds with an empty list.
        assertEquals(emptyList<String>(), api.getSubscriptions().animeIds)
        // The stored access token has been replaced by the refreshed one.
        assertNotEquals("expired", manager.accessTokenBlocking())
        // Now the refresh token is one the stub does not know.
        manager.saveLogin("expired", "unknown", 1, "rin", null, null, null)
        assertTrue(runCatching { api.getSubscriptions() }.isFailure)
        // A refused refresh fails the request and logs the app out.
        assertFalse(manager.isLoggedIn.first())
    }

    @Test
    fun failedActionsShowTheServerMessageTheFallbackOrTheNetworkError() {
        val context = rule.activity
        // Reads manager here, so the lazy value is built on this thread before the block runs
        // elsewhere.
        manager
        offMainThread { failuresOf(context) }
    }

    private suspend fun failuresOf(context: Context) {
        val error = mutableStateOf("")
        val loading = mutableStateOf(true)
        // An unknown user gets the server's own message.
        runUserLoginRequest(manager, context, mutableStateOf("nobody"), mutableStateOf("x"), error, loading)
        assertEquals("Wrong username or password", error.value)
        // The loading flag is reset after the failure.
        assertFalse(loading.value)

        val avatarError = mutableStateOf<String?>(null)
        // A failed response with no message falls back to "Upload failed".
        uploadResponseFailed(UploadAvatarResponse(false, null), context, avatarError)
        assertEquals("Upload failed", avatarError.value)

        val server = RetrofitClient.localServerUrl
        // Nothing listens on port 1 of the loopback address, so requests fail with a connection
        // error.
        RetrofitClient.localServerUrl = "http://127.0.0.1:1"
        try {
            runUserLoginRequest(manager, context, mutableStateOf("mika"), mutableStateOf("x"), error, loading)
            assertEquals("Network error", error.value)
            val changeError = mutableStateOf("")
            val dialog = mutableStateOf(true)
            // A network failure keeps the password dialog open.
            submitPasswordChange(mutableStateOf("a"), mutableStateOf("b"), mutableStateOf(true), dialog, context, changeError)
            assertEquals("Network error" to true, changeError.value to dialog.value)
        } finally {
            // Restores the stub's URL even when an assertion fails, so later requests reach it
            // again.
            RetrofitClient.localServerUrl = server
        }

        // No refresh token: nothing goes to the server, the local session still ends.
        val loggingOut = mutableStateOf(true)
        // This test never logged in, so there is no refresh token.
        logoutUser(manager, loggingOut)
        assertFalse(loggingOut.value)
    }

    /** Runs [block] on another thread while the main looper runs what it posts there. */
    private fun offMainThread(block: suspend () -> Unit) {
        // Runs the block on a pool thread, with runBlocking bridging to suspend code.
        val done = CompletableFuture.runAsync { runBlocking { block() } }
        while (!done.isDone) {
            // Runs tasks the block posts to the main looper, so a block that waits on them can
            // finish.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // get rethrows any failure from the block, wrapped in an ExecutionException, so the test
        // fails.
        done.get()
    }
}
