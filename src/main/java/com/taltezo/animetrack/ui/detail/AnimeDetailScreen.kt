/*
 * Renders the detail page of one anime and its dialogs, driven by an AnimeDetailViewModel kept per
 * anime id. The screen reads both the saved anime and a separate edit state from the view model,
 * and compares them to decide whether there are unsaved edits. Unsaved edits show the confirm
 * action and send the back button and the system back gesture to a discard dialog. One dialog
 * value picks which of the cover search, source match, air date, start date, finish date or
 * discard dialogs is open, and each dialog clears it through close. The helper composables below
 * draw covers, the progress stepper, date rows and the search lists.
 */
package com.taltezo.animetrack.ui.detail

import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import android.graphics.BitmapFactory
import com.taltezo.animetrack.R
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.SearchResult
import com.taltezo.animetrack.model.SearchSource
import com.taltezo.animetrack.ui.components.AirDateEditorComposables
import com.taltezo.animetrack.ui.settings.PlatformBackIcon
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * At most one of these dialogs is open at a time; a null dialog value means none is.
 */
private enum class DetailDialog { COVER, MATCH, AIR_DATE, START_DATE, FINISH_DATE, DISCARD }

/**
 * One anime: cover and source, air date, progress, watch dates, summary and notes. [coverUrl] is
 * shown until the anime is loaded; the cover takes part in the shared transition when both scopes
 * are given.
 */
@OptIn(ExperimentalSharedTransitionApi::class)
@Composable
fun AnimeDetailScreen(
    animeId: Int,
    coverUrl: String?,
    onBack: () -> Unit,
    onNavigateToPlayer: (Int) -> Unit,
    isInPane: Boolean,
    sharedTransitionScope: SharedTransitionScope?,
    animatedVisibilityScope: AnimatedVisibilityScope?,
) {
    // The key is built from the anime id, so each anime gets its own view model in the store
    // instead of reusing the last one's state.
    val viewModel: AnimeDetailViewModel = viewModel(key = "AnimeDetail$animeId") { AnimeDetailViewModel(animeId) }
    val anime by viewModel.anime.collectAsState()
    val edit by viewModel.editState.collectAsState()
    val isEditingNotes by viewModel.isEditingNotes.collectAsState()
    val notesText by viewModel.notesText.collectAsState()
    val isFetchingDetail by viewModel.isFetchingDetail.collectAsState()
    val completed by viewModel.completedMessage.collectAsState()
    // The share button counts as enabled until the setting emits its first value.
    val shareEnabled by AppContainer.settingsRepository.shareButtonEnabled.collectAsState(true)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Handed to requestHeaderFocus after the notes are saved, so focus moves to the title text.
    val headerFocus = remember { FocusRequester() }
    var dialog by remember { mutableStateOf<DetailDialog?>(null) }
    // Shared by every dialog to close itself by clearing dialog.
    val close = { dialog = null }
    // The page is dirty when the edit state, with its search results set to null, differs from the
    // saved anime's toEditState(). While the anime is still null (loading), the page counts as
    // clean.
    val dirty = anime?.let { edit.copy(coverSearchResults = null) != it.toEditState() } == true
    // System back is intercepted only while the page is dirty; otherwise it goes to the normal
    // back handling.
    BackHandler(dirty) { dialog = DetailDialog.DISCARD }
    // The toast shows once per completion. Setting the flag back to false reruns this effect with
    // false, which does nothing.
    LaunchedEffect(completed) {
        if (completed) {
            Toast.makeText(context, context.getString(R.string.detail_completed_celebration), Toast.LENGTH_SHORT).show()
            viewModel.completedMessage.value = false
        }
    }
    // The edited cover wins. The URL passed in covers the time before the anime has loaded.
    val cover = edit.coverUrl ?: coverUrl
    // Shared elements are matched by key, so the cover on the other side of the transition needs
    // the same "cover-<id>" key. Without both scopes, the cover is drawn with no transition.
    val coverModifier = if (sharedTransitionScope != null && animatedVisibilityScope != null) {
        with(sharedTransitionScope) {
            Modifier.sharedElement(rememberSharedContentState("cover-$animeId"), animatedVisibilityScope)
        }
    } else Modifier

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton({ if (dirty) dialog = DetailDialog.DISCARD else onBack() }) { PlatformBackIcon() }
                },
                actions = {
                    if (dirty) ActionIcon(Icons.Default.Check, R.string.common_confirm, viewModel::saveEdits)
                    ActionIcon(Icons.Default.Link, R.string.detail_match_source) { dialog = DetailDialog.MATCH }
                    if (cover != null) {
                        // The save runs in the screen's remembered coroutine scope, which is
                        // cancelled when the screen leaves composition.
                        ActionIcon(Icons.Default.Download, R.string.detail_save_cover) {
                            scope.launch { saveCoverFromScope(context, cover) }
                        }
                    }
                    ActionIcon(Icons.Default.PlayArrow, R.string.detail_play) { onNavigateToPlayer(animeId) }
                    if (shareEnabled) ActionIcon(Icons.Default.Share, R.string.detail_share_anime) {
                        // Only the edited title is sent, as plain text. A null chooser title
                        // leaves the system chooser's own heading.
                        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, edit.title)
                        context.startActivity(Intent.createChooser(send, null))
                    }
                },
                windowInsets = if (isInPane) WindowInsets(0) else TopAppBarDefaults.windowInsets,
            )
        }
    ) { padding ->
        val current = anime ?: return@Scaffold
        // The body is reached only after the anime has loaded; until then the page shows just the
        // top bar.
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // Tapping the cover opens the cover search dialog.
                CoverImage(
                    cover, stringResource(R.string.detail_click_to_search_cover),
                    coverModifier.size(120.dp, 170.dp).clip(RoundedCornerShape(12.dp))
                        .clickable { dialog = DetailDialog.COVER },
                )
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        edit.title, Modifier.focusRequester(headerFocus).focusable(),
                        style = MaterialTheme.typography.titleLarge,
                    )
                    // Names each source the edit state is linked to: both ids set gives "Bangumi,
                    // TMDB", and neither hides the line.
                    val sources = listOfNotNull(edit.bangumiId?.let { "Bangumi" }, edit.tmdbId?.let { "TMDB" })
                    if (sources.isNotEmpty()) {
                        Text(stringResource(R.string.detail_match_source_format, sources.joinToString()))
                    }
                    // Tapping the air date opens the year and month editor; a null date shows the
                    // undetermined text.
                    Text(
                        edit.airDate?.let { stringResource(R.string.detail_air_date_format, it) }
                            ?: stringResource(R.string.detail_air_date_undetermined),
                        Modifier.clickable { dialog = DetailDialog.AIR_DATE },
                    )
                    // A total of 0 or less is treated as unknown.
                    Text(
                        if (edit.totalEpisodes > 0) stringResource(R.string.detail_total_episodes_format, edit.totalEpisodes)
                        else stringResource(R.string.detail_unknown_episodes)
                    )
                    // The rating is read from the saved anime, not from the edit state like the
                    // title and air date above.
                    Text(stringResource(R.string.add_anime_rating) + ": " +
                        (current.rating?.let { stringResource(R.string.add_anime_rating_value, it) } ?: stringResource(R.string.add_anime_no_rating)))
                }
            }
            // Progress and the two watch dates show the saved anime's values and change through
            // the view model's own methods.
            ProgressCard(current.watchedEpisodes, current.totalEpisodes, viewModel::changeProgress, viewModel::setProgress)
            // The start date row reuses the "watching" status label as its caption.
            DateRow(stringResource(R.string.status_watching), current.startDate) { dialog = DetailDialog.START_DATE }
            DateRow(stringResource(R.string.detail_finish_date), current.finishDate) { dialog = DetailDialog.FINISH_DATE }
            Text(stringResource(R.string.detail_summary), style = MaterialTheme.typography.titleMedium)
            // While the detail is being fetched, the loading text replaces the summary.
            Text(
                if (isFetchingDetail) stringResource(R.string.detail_fetching_detail)
                else edit.summary ?: stringResource(R.string.detail_no_summary)
            )
            Text(stringResource(R.string.detail_notes), style = MaterialTheme.typography.titleMedium)
            // In edit mode the text comes from the view model's notesText, not from the saved
            // notes; a null notesText shows an empty field.
            if (isEditingNotes) {
                OutlinedTextField(
                    notesText ?: "", viewModel::onNotesChange, Modifier.fillMaxWidth(),
                    placeholder = { Text(stringResource(R.string.detail_write_something_hint)) },
                )
                // Saving also asks for focus on the title, taking it from the notes field.
                TextButton({
                    viewModel.saveNotes()
                    requestHeaderFocus(headerFocus)
                }) { Text(stringResource(R.string.common_save)) }
            } else {
                // Empty notes show a hint instead, and tapping either starts editing.
                Text(
                    current.notes.ifEmpty { stringResource(R.string.detail_click_to_add_notes) },
                    Modifier.fillMaxWidth().clickable { viewModel.startEditingNotes() },
                )
            }
        }
    }

    // Copied into a plain local so the null check below can smart-cast it; a delegated property
    // cannot be smart-cast.
    val current = anime
    // The dialogs are drawn outside the Scaffold, on top of the page.
    when (dialog) {
        // Picking a cover result passes it to selectCover and closes the dialog. Item keys join
        // the source name and the source id, so the same id from Bangumi and TMDB stays distinct.
        DetailDialog.COVER -> SearchDialog(viewModel, R.string.detail_search_cover, R.string.detail_search_keyword_hint, close) { results ->
            val select: (SearchResult) -> Unit = { viewModel.selectCover(it); close() }
            val content = CoverSearchItemContent(results, select)
            val key = CoverSearchItemsKey({ (it as SearchResult).source.name + it.sourceId }, results)
            items(results.size, { key(it)!! }, CoverSearchItemsContentType(CoverSearchNullKey, results)) { content(this, it) }
        }
        // The match dialog also selects through selectCover, the same as the cover search; only
        // its rows differ.
        DetailDialog.MATCH -> SearchDialog(viewModel, R.string.detail_match_source, R.string.detail_search_anime_hint, close) { results ->
            val select: (SearchResult) -> Unit = { viewModel.selectCover(it); close() }
            val key = MatchDialogItemsKey({ (it as SearchResult).source.name + it.sourceId }, results)
            items(results.size, { key(it)!! }, MatchDialogItemsContentType(MatchDialogNullKey, results)) {
                MatchResultListItem(it, results, select)
            }
        }
        // The editor reports the new date string, which is stored through setAirDate before the
        // dialog closes.
        DetailDialog.AIR_DATE -> AirDateEditor(edit.airDate, close) { viewModel.setAirDate(it); close() }
        // Both date dialogs need the loaded anime; before it loads, choosing one draws nothing.
        DetailDialog.START_DATE, DetailDialog.FINISH_DATE -> if (current != null) {
            val start = dialog == DetailDialog.START_DATE
            // The picker opens on the stored date, or on the current time when that date is not
            // set.
            val state = rememberDatePickerState(
                (if (start) current.startDate else current.finishDate) ?: System.currentTimeMillis()
            )
            // Chooses which view model setter receives the picked date.
            val onPicked: (Long) -> Unit = if (start) viewModel::setStartDate else viewModel::setFinishDate
            DatePickerDialog(
                onDismissRequest = close,
                confirmButton = {
                    TextButton({
                        // The picked date is delivered from a coroutine while the dialog closes at
                        // once, without waiting for it.
                        scope.launch { notifyDatePicked(state, onPicked) }
                        close()
                    }) { Text(stringResource(R.string.common_ok)) }
                },
                dismissButton = { TextButton(close) { Text(stringResource(R.string.common_cancel)) } },
            ) { DatePicker(state) }
        }
        DetailDialog.DISCARD -> AlertDialog(
            onDismissRequest = close,
            title = { Text(stringResource(R.string.detail_discard_changes)) },
            text = { Text(stringResource(R.string.detail_discard_changes_message)) },
            confirmButton = {
                TextButton({
                    // Edits are discarded before closing and leaving, so the edit state returns to
                    // the saved values first.
                    viewModel.discardEdits()
                    close()
                    onBack()
                }) { Text(stringResource(R.string.detail_discard)) }
            },
            dismissButton = { TextButton(close) { Text(stringResource(R.string.common_cancel)) } },
        )
        // No dialog is open.
        null -> Unit
    }
}

/**
 * An icon button that takes its content description as a string resource id.
 */
@Composable
private fun ActionIcon(icon: ImageVector, description: Int, onClick: () -> Unit) {
    IconButton(onClick) { Icon(icon, stringResource(description)) }
}

/** A cover read from its URL or local file; an empty box while it loads or when it cannot be read. */
@Composable
internal fun CoverImage(url: String?, description: String, modifier: Modifier) {
    // Reloads whenever url changes and starts as null, so the empty box shows in the meantime; a
    // null url stays empty.
    val bitmap by produceState<ImageBitmap?>(null, url) {
        value = url?.let {
            // Reading and decoding run on the IO dispatcher. A thrown error gives null, and so do
            // bytes that BitmapFactory cannot decode, since it returns null for them.
            withContext(Dispatchers.IO) {
                runCatching { readCoverBytes(it).let { b -> BitmapFactory.decodeByteArray(b, 0, b.size) } }.getOrNull()
            }
        }?.asImageBitmap()
    }
    // The description sits on the box rather than the image, so it is there even while no bitmap
    // is shown.
    Box(modifier.background(MaterialTheme.colorScheme.surfaceVariant).semantics { contentDescription = description }) {
        bitmap?.let { Image(it, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
    }
}

/**
 * The progress row has minus and plus step buttons around the count. Tapping the count swaps it
 * for a number field that commits through onSet.
 */
@Composable
private fun ProgressCard(watched: Int, total: Int, onChange: (Int) -> Unit, onSet: (Int) -> Unit) {
    // Edit mode and the field text are local to this card.
    val isEditing = remember { mutableStateOf(false) }
    val editValue = remember { mutableStateOf(TextFieldValue()) }
    val focusRequester = remember { FocusRequester() }
    // Runs each time editing starts or stops, and passes progressCardStartEditing the current
    // watched count, focus requester and both states.
    LaunchedEffect(isEditing.value) { progressCardStartEditing(watched, focusRequester, isEditing, editValue) }
    // The trimmed text must be a whole number to reach onSet; "12 " sets 12, while "abc" or an
    // empty field only closes editing.
    val commit = {
        editValue.value.text.trim().toIntOrNull()?.let(onSet)
        isEditing.value = false
    }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.detail_watch_progress), style = MaterialTheme.typography.titleMedium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The step is negated for minus, so a held button at step 5 calls onChange(-5).
                StepButton(Icons.Default.Remove, stringResource(R.string.add_anime_decrease)) { onChange(-it) }
                Box(Modifier.weight(1f).padding(horizontal = 8.dp), contentAlignment = Alignment.Center) {
                    if (isEditing.value) {
                        OutlinedTextField(
                            editValue.value, { editValue.value = it }, Modifier.focusRequester(focusRequester),
                            label = { Text(stringResource(R.string.detail_watch_progress)) },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                            keyboardActions = KeyboardActions(onDone = { commit() }),
                            trailingIcon = { ActionIcon(Icons.Default.Check, R.string.common_ok, commit) },
                        )
                    } else {
                        // With a total of 0 only the watched count shows.
                        Text(
                            if (total > 0) stringResource(R.string.detail_watched_progress_format, watched, total)
                            else stringResource(R.string.detail_watched_only_format, watched),
                            Modifier.clickable { isEditing.value = true },
                        )
                    }
                }
                StepButton(Icons.Default.Add, stringResource(R.string.add_anime_increase)) { onChange(it) }
            }
        }
    }
}

/**
 * A button that steps once per press and, held down, keeps stepping: faster the longer it is
 * held, and five at a time after two seconds.
 */
@Composable
private fun StepButton(icon: ImageVector, description: String, onStep: (Int) -> Unit) {
    // Lets the long loop and the once-remembered handler call the latest onStep after
    // recomposition.
    val currentOnStep by rememberUpdatedState(onStep)
    val haptic = LocalHapticFeedback.current
    // These four states are shared between the press handler and the repeat loop below: press
    // start time, pressed flag, step size and delay.
    val pressStartTime = remember { mutableLongStateOf(0L) }
    val isPressed = remember { mutableStateOf(false) }
    val currentStep = remember { mutableIntStateOf(1) }
    val currentDelay = remember { mutableLongStateOf(200L) }
    // Created once. The handler gets a callback that steps by 1, along with the shared state.
    val handler = remember {
        AcceleratedButtonPressHandler(pressStartTime, { currentOnStep(1) }, haptic, isPressed, currentStep, currentDelay)
    }
    // Restarts each time the pressed flag flips; releasing cancels the running loop.
    LaunchedEffect(isPressed.value) {
        if (!isPressed.value) return@LaunchedEffect
        // Repeating begins only after the button is held for 500 ms.
        delay(500)
        while (isPressed.value) {
            currentOnStep(currentStep.intValue)
            // Repeats wait 200, 175, 150, 125, 100, 75 ms, then 50 ms each time; the delay never
            // drops below 50.
            delay(currentDelay.longValue)
            currentDelay.longValue = maxOf(50L, currentDelay.longValue - 25L)
            // Once 2000 ms have passed since the press started (the first 500 ms wait included),
            // each repeat steps by 5.
            if (System.currentTimeMillis() - pressStartTime.longValue > 2000) currentStep.intValue = 5
        }
    }
    // Keyed on Unit, so the pointer handler is set up once and is not restarted by recomposition.
    Box(
        Modifier.size(48.dp).clip(CircleShape).background(MaterialTheme.colorScheme.secondaryContainer)
            .pointerInput(Unit, handler),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, description) }
}

/**
 * A labelled date row that shows the date as yyyy-MM-dd, or the not-set text when there is none.
 */
@Composable
private fun DateRow(label: String, millis: Long?, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Text(label, Modifier.weight(1f))
        // Millis are turned into a day in UTC, the same zone the Material DatePicker uses for its
        // selected millis.
        Text(
            millis?.let { Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().toString() }
                ?: stringResource(R.string.common_not_set)
        )
    }
}

/** Year and month of the air date; the day of the current date is kept (the 1st when none). */
@Composable
private fun AirDateEditor(airDate: String?, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // A null air date gives no parts, so both fields start empty. A third part, the day, is kept
    // only for the confirm step.
    val parts = airDate?.split("-").orEmpty()
    // The fields are remembered once, so a change of airDate while the dialog is open does not
    // refill them.
    var year by remember { mutableStateOf(parts.getOrNull(0) ?: "") }
    var month by remember { mutableStateOf(parts.getOrNull(1) ?: "") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.detail_edit_air_date)) },
        text = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(year, { year = it }, Modifier.weight(1f), label = AirDateEditorComposables.yearLabel, singleLine = true)
                OutlinedTextField(month, { month = it }, Modifier.weight(1f), label = AirDateEditorComposables.monthLabel, singleLine = true)
            }
        },
        confirmButton = {
            TextButton({
                val y = year.trim().toIntOrNull()
                val m = month.trim().toIntOrNull()
                // Nothing happens unless both fields parse and the month is 1 to 12. The year is
                // padded to 4 digits and the month to 2, so year 5 and month 3 with no day give
                // "0005-03-01". The day part is copied as it stands.
                if (y != null && m != null && m in 1..12) onConfirm("%04d-%02d-%s".format(y, m, parts.getOrNull(2) ?: "01"))
            }, content = AirDateEditorComposables.okButton)
        },
        dismissButton = { TextButton(onDismiss, content = AirDateEditorComposables.cancelButton) },
    )
}

/** Searches Bangumi or TMDB by keyword and lists the results with [list]. */
@Composable
private fun SearchDialog(
    viewModel: AnimeDetailViewModel,
    title: Int,
    hint: Int,
    onDismiss: () -> Unit,
    list: LazyListScope.(List<SearchResult>) -> Unit,
) {
    // The keyword starts as the edited title and the source as Bangumi; both are remembered for
    // the life of the dialog.
    var keyword by remember { mutableStateOf(viewModel.editState.value.title) }
    var source by remember { mutableStateOf(SearchSource.BANGUMI) }
    // Results come from the edit state, so both search dialogs see the same list. A null list
    // means no search has run yet, and an empty list means no match.
    val results = viewModel.editState.collectAsState().value.coverSearchResults
    val isSearching by viewModel.isSearching.collectAsState()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    keyword, { keyword = it }, label = { Text(stringResource(hint)) }, singleLine = true,
                    trailingIcon = { ActionIcon(Icons.Default.Search, R.string.common_search) { viewModel.searchCover(keyword, source) } },
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf(SearchSource.BANGUMI to "Bangumi", SearchSource.TMDB to "TMDB").forEach { (s, name) ->
                        FilterChip(source == s, { source = s }, { Text(name) })
                    }
                }
                when {
                    // The loading text wins over any earlier results.
                    isSearching -> Text(stringResource(R.string.common_loading))
                    results?.isEmpty() == true -> Text(stringResource(R.string.detail_no_match_found))
                    // The list is capped at 360 dp, so long result lists scroll inside the dialog.
                    results != null -> LazyColumn(Modifier.heightIn(max = 360.dp)) { list(results) }
                }
            }
        },
        confirmButton = { TextButton(onDismiss) { Text(stringResource(R.string.common_close)) } },
    )
}

/**
 * One row of the cover search, with a thumbnail and a title; the whole row is clickable.
 */
@Composable
fun CoverSearchResultItem(result: SearchResult, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 48 by 68 dp thumbnail is close to the 0.7 width-to-height ratio of the grid covers.
        CoverImage(result.coverUrl, result.title, Modifier.size(48.dp, 68.dp))
        Text(result.title)
    }
}

/**
 * A list row for the match dialog with the title as its headline.
 */
@Composable
fun MatchResultItem(result: SearchResult, onClick: () -> Unit) {
    // The supporting line joins the air date and episode count with " · " and skips whichever is
    // null; both null give an empty line.
    ListItem(
        headlineContent = { Text(result.title) },
        modifier = Modifier.clickable(onClick = onClick),
        supportingContent = {
            Text(
                listOfNotNull(
                    result.airDate,
                    result.episodeCount?.let { stringResource(R.string.detail_episodes_count_format, it) },
                ).joinToString(" · ")
            )
        },
    )
}
