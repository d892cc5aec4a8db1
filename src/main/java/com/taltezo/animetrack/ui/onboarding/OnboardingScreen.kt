/*
 * Shows a first-start introduction as a horizontal pager over the entries of onboardingPages, with
 * a row of page dots and a bottom bar of buttons. OnboardingScreen owns the pager state and one
 * coroutine scope used for every scroll. The dots and the buttons before the last page only move
 * the pager, and only the last page's main button calls onFinish. Page bodies and button contents
 * come from lambdas held in ComposableSingletonsOnboardingScreen.
 */
package com.taltezo.animetrack.ui.onboarding

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import kotlinx.coroutines.launch

/**
 * Holds string resource ids, not text, so each page is resolved in the current locale when
 * composed.
 */
data class OnboardingPage(@StringRes val title: Int, @StringRes val description: Int)

/**
 * The pager's page count and the number of dots both come from this list's size.
 */
internal val onboardingPages = listOf(
    OnboardingPage(R.string.onboarding_page1_title, R.string.onboarding_page1_description),
    OnboardingPage(R.string.onboarding_page2_title, R.string.onboarding_page2_description),
    OnboardingPage(R.string.onboarding_page3_title, R.string.onboarding_page3_description),
    OnboardingPage(R.string.onboarding_page4_title, R.string.onboarding_page4_description),
)

/** The introduction shown on first start; [onFinish] runs when the last page's button is tapped. */
@Composable
fun OnboardingScreen(onFinish: () -> Unit) {
    val pages = onboardingPages
    val pagerState = rememberPagerState { pages.size }
    val scope = rememberCoroutineScope()
    /**
     * Recomputed on each recomposition from currentPage, this switches the bottom bar between its
     * two button layouts.
     */
    val isLastPage = pagerState.currentPage == pages.lastIndex
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).systemBarsPadding().padding(24.dp)) {
        // The pager takes all the height left over after the dots and buttons.
        HorizontalPager(pagerState, Modifier.weight(1f), pageContent = ComposableSingletonsOnboardingScreen.pageContent)
        Row(Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalArrangement = Arrangement.Center) {
            // There is one dot per page. The current one uses the primary color, and tapping a dot
            // scrolls to that page through scrollToPage.
            pages.indices.forEach { page ->
                Box(
                    Modifier.padding(4.dp).size(8.dp).clip(CircleShape)
                        .background(if (page == pagerState.currentPage) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant)
                        .clickable { scope.launch { scrollToPage(pagerState, page) } }
                )
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // On the last page, emptyContent takes the left slot in place of the TextButton.
            if (isLastPage) {
                ComposableSingletonsOnboardingScreen.emptyContent()
            } else {
                TextButton(onClick = { scope.launch { scrollToLastPage(pagerState, pages) } }, content = ComposableSingletonsOnboardingScreen.skipButtonContent)
            }
            // The weighted spacer pushes the main button to the right end of the row.
            Spacer(Modifier.weight(1f))
            if (isLastPage) {
                // Only this button finishes onboarding; before the last page, the same slot
                // advances one page.
                Button(onClick = onFinish, content = ComposableSingletonsOnboardingScreen.startButtonContent)
            } else {
                Button(onClick = { scope.launch { scrollToNextPage(pagerState) } }, content = ComposableSingletonsOnboardingScreen.nextButtonContent)
            }
        }
    }
}

/** One page: a small grid of sample covers over the page's title and description. */
@Composable
fun OnboardingPageContent(page: Int) {
    // page must be an index of onboardingPages, or this lookup throws.
    val content = onboardingPages[page]
    Column(Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        // A fixed 220dp tall grid at 70% width with scrolling off, so it stays a static
        // illustration.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxWidth(0.7f).height(220.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            userScrollEnabled = false,
        ) {
            // Six items in three columns give two rows.
            items(6, itemContent = ComposableSingletonsOnboardingScreen.gridItemContent)
        }
        Text(
            stringResource(content.title),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 32.dp),
        )
        Text(
            stringResource(content.description),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

/** A sample cover card; each index gets its own tint. */
@Composable
fun MiniAnimeGridCard(index: Int) {
    val colors = MaterialTheme.colorScheme
    // index % 3 cycles through three container colors: index 4 gives 1, the secondary container.
    val tint = listOf(colors.primaryContainer, colors.secondaryContainer, colors.tertiaryContainer)[index % 3]
    // An aspect ratio of 0.7 makes each card taller than wide, with its width 0.7 of its height.
    Card(Modifier.aspectRatio(0.7f)) {
        Box(Modifier.fillMaxSize().background(tint)) {
            ComposableSingletonsOnboardingScreen.cardBackdropContent()
        }
    }
}
