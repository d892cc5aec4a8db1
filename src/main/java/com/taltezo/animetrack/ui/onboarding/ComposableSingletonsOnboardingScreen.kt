/*
 * Keeps composable lambdas as vals of a singleton object, so each is created once and the same
 * instance is reused. Button labels resolve string resources and theme colors at composition time.
 * Page and grid slots pass the index they receive to OnboardingPageContent or MiniAnimeGridCard.
 */
package com.taltezo.animetrack.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.taltezo.animetrack.R
import com.taltezo.animetrack.ui.components.SquircleShape

// Composable lambdas shared by the onboarding screen.
internal object ComposableSingletonsOnboardingScreen {
/**
 * Tinted onSurfaceVariant, unlike the start and next labels, which set no color of their own.
 */
val skipButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.onboarding_skip),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

val pageContent: @Composable PagerScope.(page: Int) -> Unit = { page ->
    OnboardingPageContent(page)
}

/**
 * Uses the same padding as the next label, and only the bold weight sets it apart.
 */
val startButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.onboarding_start),
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
        fontWeight = FontWeight.Bold,
    )
}

val nextButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.onboarding_next),
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
    )
}

val gridItemContent: @Composable LazyGridItemScope.(index: Int) -> Unit = { index ->
    MiniAnimeGridCard(index)
}

/**
 * Draws nothing, for slots that need a composable but no content.
 */
val emptyContent: @Composable () -> Unit = {}

// Small translucent handle at the bottom of the card backdrop.
val cardBackdropContent: @Composable () -> Unit = {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Padding comes first so the 50 by 12 pill sits 6dp above the bottom edge. Clip comes
        // before background so the 30% primary fill takes the squircle outline, whose 6dp radius
        // is half the height.
        Box(
            modifier = Modifier
                .padding(bottom = 6.dp)
                .width(50.dp)
                .height(12.dp)
                .clip(SquircleShape(6.dp))
                .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)),
        )
    }
}
}
