/*
 * Turns vertical drags on the player into brightness or volume changes, chosen by which half of
 * the width the finger is in. The level states, feedback job and seek delta belong to the caller
 * and are shared with it. Each drag first zeroes the seek delta, then every move step updates a
 * level, applies it, and hands it to showGestureFeedback.
 */
package com.taltezo.animetrack.ui.player

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class PlayerDragHandler(
    private val seekDeltaMs: MutableLongState,
    private val activity: Activity?,
    private val context: Context,
    private val currentBrightness: MutableFloatState,
    private val coroutineScope: CoroutineScope,
    private val gestureFeedbackJob: MutableState<Job?>,
    private val gestureFeedback: MutableState<GestureFeedback?>,
    private val currentVolume: MutableFloatState,
    private val maxVolume: MutableIntState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectVerticalDragGestures(
            onDragStart = { seekDeltaMs.longValue = 0 },
            onVerticalDrag = { change, dragAmount ->
                change.consume()
                // Left half of the screen adjusts brightness, right half adjusts volume
                val halfWidth = size.width / 2
                if (change.position.x < halfWidth) {
                    // The delta is a fraction of the area height and positive when dragging up;
                    // for a 2000 px tall area, a 200 px upward step (dragAmount -200) adds 0.1.
                    val delta = -dragAmount / size.height
                    currentBrightness.floatValue = (currentBrightness.floatValue + delta).coerceIn(0f, 1f)
                    activity?.window?.let { window ->
                        val lp = window.attributes
                        lp.screenBrightness = currentBrightness.floatValue
                        // The changed attributes take effect only when assigned back to the
                        // window.
                        window.attributes = lp
                    }
                    showGestureFeedback(coroutineScope, gestureFeedbackJob, gestureFeedback, GestureFeedback.Brightness(currentBrightness.floatValue))
                } else {
                    val delta = -dragAmount / size.height
                    currentVolume.floatValue = (currentVolume.floatValue + delta).coerceIn(0f, 1f)
                    val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // Maps the 0 to 1 level to an integer step; with a maximum of 15 and a level
                    // of 0.5, 7.5 truncates to 7.
                    val targetVol = (currentVolume.floatValue * maxVolume.intValue).toInt().coerceIn(0, maxVolume.intValue)
                    // Flags of 0 change the music stream without showing the system volume panel.
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, targetVol, 0)
                    showGestureFeedback(coroutineScope, gestureFeedbackJob, gestureFeedback, GestureFeedback.Volume(currentVolume.floatValue))
                }
            }
        )
    }
}
