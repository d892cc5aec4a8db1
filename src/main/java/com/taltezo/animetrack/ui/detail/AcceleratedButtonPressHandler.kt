/*
 * Handles press-and-hold input for a button. On each finger-down it sets a shared pressed flag,
 * stamps the start time and resets the step and delay states. It then fires one tap with haptic
 * feedback and waits for release. The handler only writes the start-time, step and delay states
 * and never reads them back.
 */
package com.taltezo.animetrack.ui.detail

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class AcceleratedButtonPressHandler(
    private val pressStartTime: MutableLongState,
    private val onTap: () -> Unit,
    private val hapticFeedback: HapticFeedback,
    private val isPressed: MutableState<Boolean>,
    private val currentStep: MutableIntState,
    private val currentDelay: MutableLongState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            // Each press fires one tap at once and resets the acceleration state.
            while (true) {
                awaitFirstDown()
                isPressed.value = true
                pressStartTime.longValue = System.currentTimeMillis()
                currentStep.intValue = 1
                // Every new press starts again at step 1 and a delay of 200, so nothing from an
                // earlier hold carries over.
                currentDelay.longValue = 200L
                onTap()
                hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                // The finally clears isPressed both on release and when the coroutine is
                // cancelled, so the flag cannot stay true after the gesture ends.
                try {
                    waitForUpOrCancellation()
                } finally {
                    isPressed.value = false
                }
            }
        }
    }
}
