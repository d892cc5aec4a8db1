/*
 * Draws a toggle switch whose track colour, thumb size and thumb position all come from one
 * animated progress value between 0 and 1. A launched effect keyed on checked moves that value,
 * and each recomposition rebuilds colours and dimensions from it. Tapping the track only calls
 * onCheckedChange with the inverse of checked, so the caller must pass the new value back before
 * the thumb moves. When disabled, clicks are off and both track colours are the same muted surface
 * variant.
 */
package com.taltezo.animetrack.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

@Composable
fun AppSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // Animatable initiated at the target value so there is NO snap on first render.
    // After that, animateTo() interrupts smoothly if the user toggles rapidly.
    val progressAnim = remember { Animatable(if (checked) 1f else 0f) }
    // Makes the first effect run snap instead of spring; because the Animatable already starts at
    // the target, the switch stays still on first composition.
    var isFirstFrame by remember { mutableStateOf(true) }

    // Keyed on checked, so a new value cancels the running coroutine and restarts it, and
    // animateTo continues from wherever the thumb currently is.
    LaunchedEffect(checked) {
        val t = if (checked) 1f else 0f
        if (isFirstFrame) {
            isFirstFrame = false
            progressAnim.snapTo(t)
        } else {
            // Medium-bouncy spring toward t.
            progressAnim.animateTo(
                targetValue = t,
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioMediumBouncy,
                    stiffness = Spring.StiffnessMediumLow
                )
            )
        }
    }

    // Clamp to [0, 1] as a last safety net — spring may briefly exceed bounds.
    val progress = progressAnim.value.coerceIn(0f, 1f)

    // When disabled, this colour matches the disabled active colour, so the lerp below gives one
    // constant colour.
    val inactiveTrackColor = if (enabled) MaterialTheme.colorScheme.surfaceContainerHigh
                             else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    val activeTrackColor = if (enabled) MaterialTheme.colorScheme.primary
                           else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    val trackColor = lerp(
        inactiveTrackColor,
        activeTrackColor,
        progress
    )

    // Unlike the track colour, the thumb colour is not interpolated; it flips at the halfway point
    // of the spring.
    val thumbColor = if (!enabled) MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)
                     else if (progress > 0.5f) MaterialTheme.colorScheme.onPrimary
                     else MaterialTheme.colorScheme.outline

    val thumbStartWidth = 14.dp
    val thumbEndWidth = 18.dp
    val thumbHeight = 18.dp
    val thumbStartHeight = 8.dp
    val thumbPadding = 6.dp
    val trackWidth = 48.dp
    val trackHeight = 26.dp

    // Width and height grow with progress: 14×8 dp at 0, 16×13 dp at 0.5, 18×18 dp at 1.
    val thumbWidth = thumbStartWidth + (thumbEndWidth - thumbStartWidth) * progress
    val currentThumbHeight = thumbStartHeight + (thumbHeight - thumbStartHeight) * progress

    val startX = thumbPadding
    // Depends on the current thumb width, so the end point moves as the thumb grows: at progress 1
    // it is 48 − 18 − 12 = 18 dp, giving endX 24 dp and a 6 dp gap on the right.
    val availableWidth = (trackWidth - thumbWidth) - thumbPadding * 2
    val endX = startX + availableWidth

    val currentThumbX = startX + (endX - startX) * progress

    // Vertically center the thumb
    val thumbY = (trackHeight - currentThumbHeight) / 2

    // Remembered so the ripple keeps its press state across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val rippleIndication = ripple()

    // The clip after the background keeps the ripple inside the track's shape.
    Box(
        modifier = modifier
            .size(width = trackWidth, height = trackHeight)
            .background(trackColor, SquircleShape(radius = 13.dp))
            .clip(SquircleShape(radius = 13.dp))
            .clickable(
                interactionSource = interactionSource,
                indication = rippleIndication,
                enabled = enabled,
            ) { onCheckedChange(!checked) },
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .offset {
                    // Rounds dp to whole pixels; at progress 0 this puts the thumb 6 dp from the
                    // left and 9 dp down.
                    IntOffset(currentThumbX.roundToPx(), thumbY.roundToPx())
                }
                .size(width = thumbWidth, height = currentThumbHeight)
                .background(thumbColor, SquircleShape(50))
        )
    }
}
