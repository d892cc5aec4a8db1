package com.taltezo.animetrack.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeProgressive
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect

/** The frosted-glass blur of the capsule bar, as the navigation settings store it. */
data class AdvancedBlurConfig(
    val radius: Float,
    val backgroundAlpha: Float,
    val tintAlpha: Float,
    val noise: Float,
) {
    companion object {
        /** The values resetAdvancedBlurDefaults writes back. */
        val DEFAULT = AdvancedBlurConfig(radius = 24f, backgroundAlpha = 1f, tintAlpha = 0.4f, noise = 0f)
    }
}

/** Blurs what [hazeState]'s source draws behind this element, tinted with the surface colour. */
@Composable
fun advancedHazeEffect(hazeState: HazeState, config: AdvancedBlurConfig, progressive: HazeProgressive?): Modifier {
    val surface = MaterialTheme.colorScheme.surface
    return Modifier.hazeEffect(hazeState) {
        blurRadius = config.radius.dp
        backgroundColor = surface.copy(alpha = config.backgroundAlpha)
        tints = listOf(HazeTint(surface.copy(alpha = config.tintAlpha)))
        noiseFactor = config.noise
        this.progressive = progressive
    }
}
