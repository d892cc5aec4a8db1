/*
 * Hosts the add form in a modal bottom sheet. Search text is debounced before the view model
 * searches, and results come back through searchResults. A tapped result is handed to pickResult
 * and the sheet switches to the form. The form and the result list share one list state, which the
 * header's pointer handler also receives. Save appears only while the form is visible and stays
 * disabled until the title is non-blank and no save is running.
 */
package com.taltezo.animetrack.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.taltezo.animetrack.R
import com.taltezo.animetrack.data.RatingStandard
import com.taltezo.animetrack.ui.components.AddAnimeForm
import kotlinx.coroutines.delay

/**
 * The add sheet. With auto-complete on it first searches Bangumi and TMDB: a picked result fills
 * the form; "Add manually" opens the empty form. With auto-complete off it shows the form at once.
 */
@Composable
fun AddAnimeSheet(viewModel: HomeViewModel) {
    val state by viewModel.uiState.collectAsState()
    val autoComplete by viewModel.settingsRepository.autoCompleteEnabled.collectAsState(true)
    val results by viewModel.searchResults.collectAsState()
    // True only for the MANUAL standard; until the setting loads, the SOURCE default makes it
    // false.
    val manualRating = viewModel.settingsRepository.ratingStandard.collectAsState(RatingStandard.SOURCE).value == RatingStandard.MANUAL
    // Local to this composition, so the sheet opens on the search again each time it is shown.
    var formShown by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    val fling = ScrollableDefaults.flingBehavior()
    val scope = rememberCoroutineScope()
    // The effect restarts on each keystroke and cancels the pending delay, so only text unchanged
    // for 300 ms is searched. Blank text is skipped and the rest is trimmed.
    LaunchedEffect(query) {
        delay(300)
        if (query.isNotBlank()) viewModel.search(query.trim())
    }
    ModalBottomSheet(onDismissRequest = viewModel::closeAddSheet, dragHandle = ComposableSingletonsHomeScreen.dragHandle) {
        // Pointer input on the header goes to AddAnimeSheetDragHandler, together with the scope,
        // the shared list state and the fling behaviour.
        Column(Modifier.padding(horizontal = 16.dp).pointerInput(Unit, AddAnimeSheetDragHandler(scope, listState, fling))) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = viewModel::closeAddSheet, content = ComposableSingletonsHomeScreen.cancelText)
                Text(stringResource(R.string.home_add_new_anime), Modifier.weight(1f), textAlign = TextAlign.Center)
                // Without the save button, a spacer padded 36 dp on each side takes its slot.
                if (formShown || !autoComplete) TextButton(
                    onClick = viewModel::saveAnime,
                    enabled = state.addFormState.title.isNotBlank() && !state.isSaving,
                    content = ComposableSingletonsHomeScreen.saveText,
                ) else Spacer(Modifier.padding(36.dp, 0.dp))
            }
            // The error from the last save attempt is shown above the search or the form.
            state.addError?.let { Text(stringResource(R.string.detail_save_failed_with_reason_format, it), color = MaterialTheme.colorScheme.error) }
            if (!formShown && autoComplete) {
                TextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = { Text(stringResource(R.string.home_search_anime)) },
                    leadingIcon = ComposableSingletonsHomeScreen.fieldSearchIcon,
                    trailingIcon = {
                        if (query.isNotEmpty()) IconButton(onClick = { query = "" }, content = ComposableSingletonsTopBarActionsFloating.clearIcon)
                    },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Opens the form without picking a result.
                TextButton(onClick = { formShown = true }, content = ComposableSingletonsHomeScreen.manualAddText)
            }
        }
        if (!formShown && autoComplete) {
            LazyColumn(state = listState, modifier = Modifier.padding(horizontal = 16.dp)) {
                // A pick passes whether source ratings apply, the opposite of manualRating, then
                // shows the form.
                items(results) { result ->
                    ListItem(
                        headlineContent = { Text(result.title) },
                        supportingContent = result.airDate?.let { { Text(it) } },
                        trailingContent = { Text(result.source.name) },
                        modifier = Modifier.clickable { viewModel.pickResult(result, !manualRating); formShown = true },
                    )
                }
            }
        } else {
            // The form is a single lazy item, so it scrolls with the same list state as the
            // results.
            LazyColumn(state = listState, modifier = Modifier.padding(16.dp, 0.dp, 16.dp, 24.dp)) {
                item { AddAnimeForm(state.addFormState, viewModel::updateForm, manualRating) }
            }
        }
    }
}
