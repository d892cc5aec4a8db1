/*
 * Hosts PlayerScreen alone with a PlayerViewModel the test holds. Gestures on the screen are then
 * checked against that view model's state, the audio manager and the window. The Before step fakes
 * the media length, checks the source picker and opens a local file, so each test starts with a
 * video playing. One test covers taps, skip and long press, and the other covers drags for volume
 * and brightness.
 */
package com.taltezo.animetrack.ui.player

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import androidx.activity.compose.LocalActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertWidthIsAtLeast
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerScreenTest {
    @get:Rule
    val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private lateinit var viewModel: PlayerViewModel
    /**
     * Captured from LocalActivity inside the content, so the brightness check can read this
     * window's attributes.
     */
    private var activity: Activity? = null

    @Before
    fun openPlayer() {
        // The host decodes every source as a ten-minute video.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        viewModel = PlayerViewModel(context, 0)
        rule.setContent {
            activity = LocalActivity.current
            // The same view model instance is passed in, so the test reads the state the screen
            // writes.
            PlayerScreen(animeId = 0, onBack = {}, viewModel = viewModel)
        }
        rule.onNodeWithText("Select video source").assertExists()
        rule.onNodeWithText("Select local file").assertWidthIsAtLeast(100.dp)
        // Opens the file on the UI thread once it is idle, and playback is expected to begin at
        // once.
        rule.runOnIdle { viewModel.openFile(Uri.parse("file:///sdcard/Movies/ep1.mp4")) }
        rule.waitForIdle()
    }

    @Test
    fun playsAFileWithTapsForPlayPauseAndSkip() {
        assertTrue(viewModel.uiState.value.isPlaying)
        rule.onNodeWithText("ep1.mp4").assertExists()
        // A double tap on the left quarter of the screen, at 40% of its height, pauses playback.
        rule.onRoot().performTouchInput { doubleClick(Offset(width * 0.25f, height * 0.4f)) }
        rule.waitForIdle()
        assertFalse(viewModel.uiState.value.isPlaying)
        rule.onNodeWithContentDescription("Play").performClick()
        assertTrue(viewModel.uiState.value.isPlaying)
        rule.onNodeWithContentDescription("Skip forward").performClick()
        // One skip forward is expected to leave the position at 85 000 ms.
        assertEquals(85_000L, viewModel.uiState.value.positionMs)
        rule.onRoot().performTouchInput { down(Offset(width * 0.25f, height * 0.4f)) }
        // Holding for one second on the test clock without lifting turns on long-press speed, and
        // lifting turns it off.
        rule.mainClock.advanceTimeBy(1_000)
        assertTrue(viewModel.uiState.value.isLongPressSpeed)
        rule.onRoot().performTouchInput { up() }
        rule.waitForIdle()
        assertFalse(viewModel.uiState.value.isLongPressSpeed)
    }

    @Test
    fun dragOnTheRightHalfSetsVolumeAndOnTheLeftBrightnessClamped() {
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // A drag upward on the right side, from 90% to 30% of the height, raises the music stream
        // volume above 0.
        rule.onRoot().performTouchInput { swipe(Offset(width * 0.75f, height * 0.9f), Offset(width * 0.75f, height * 0.3f)) }
        rule.waitForIdle()
        val raised = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        assertTrue(raised > 0)
        rule.onNodeWithText("Volume", substring = true).assertExists()
        // Far past the top: brightness stops at 1 and the volume stays.
        rule.onRoot().performTouchInput { swipe(Offset(width * 0.25f, height * 0.95f), Offset(width * 0.25f, height * 0.05f)) }
        rule.waitForIdle()
        // Brightness stops at 1 however far the drag goes, and a drag on the left side does not
        // touch the volume.
        assertEquals(1f, activity!!.window.attributes.screenBrightness)
        assertEquals(raised, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        // Far past the bottom: the volume stops at 0.
        rule.onRoot().performTouchInput { swipe(Offset(width * 0.75f, height * 0.05f), Offset(width * 0.75f, height * 0.95f)) }
        rule.waitForIdle()
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
        // The first drag raised the volume without reaching the maximum.
        assertTrue(max > raised)
    }
}
