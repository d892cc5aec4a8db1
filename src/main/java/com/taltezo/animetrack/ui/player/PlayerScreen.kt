/*
 * Shows the full-screen player. PlayerScreen hides the system bars, collects PlayerViewModel's
 * state and picks one of three faces: an error with back and retry, a source chooser, or
 * VideoPlayer. VideoPlayer lays a SurfaceView under a gesture layer and overlays. It hands the
 * surface to the view model and sends taps, drags and releases to handlers that share its
 * remembered state holders. resetControlsTimer and showGestureFeedback each keep one pending Job
 * in a MutableState and cancel it before launching the next, so only the latest timer takes
 * effect. Playback lives in the view model; this code reads its uiState and calls its methods.
 */
package com.taltezo.animetrack.ui.player

import android.content.Context
import android.media.AudioManager
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewmodel.compose.viewModel
import com.taltezo.animetrack.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Controls stay up this long after the last reset, and hide only if the video is still playing
 * when the time ends.
 */
private const val CONTROLS_HIDE_DELAY_MS = 3_000L
/**
 * How long a brightness or volume readout stays on screen after the latest drag update.
 */
private const val GESTURE_FEEDBACK_MS = 800L

/**
 * The full-screen player of anime [animeId] (0: none). Until a video is chosen it offers a local
 * file or a WebDAV file; [pickedFile] brings the path picked on the WebDAV browse screen.
 */
@Composable
fun PlayerScreen(
    animeId: Int,
    onBack: () -> Unit,
    onNavigateToWebDAVBrowse: () -> Unit = {},
    pickedFile: LiveData<Any?>? = null,
    viewModel: PlayerViewModel = LocalContext.current.applicationContext.let { app ->
        viewModel(key = "player$animeId") { PlayerViewModel(app, animeId) }
    },
) {
    // The key "player$animeId" gives each anime its own view model in the store, e.g. "player12"
    // for id 12, so a different anime never reuses a player. The State object is passed on whole
    // so VideoPlayer and the hide timer read the latest value, while state is only this
    // composition's snapshot.
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    val activity = LocalActivity.current
    // Keyed on the activity: the bars are hidden when the screen enters, and InsetsRestoreEffect,
    // given the same controller and activity, is returned as the effect's dispose result.
    DisposableEffect(activity) {
        val insetsController = activity?.window?.let { WindowCompat.getInsetsController(it, it.decorView) }
        insetsController?.hide(WindowInsetsCompat.Type.systemBars())
        InsetsRestoreEffect(insetsController, activity)
    }
    // The WebDAV browse screen hands back a file path; it is played once, then cleared.
    DisposableEffect(pickedFile) {
        // Only String values open a file; the null written back after a play, and any other value,
        // is ignored. Clearing matters because observeForever hands a new observer the current
        // value at once, so without it the same path would play again whenever this effect
        // restarts. The clear only happens when the LiveData is mutable.
        val observer = ObserverAdapter { path ->
            if (path is String) {
                viewModel.openWebDAV(path)
                (pickedFile as? MutableLiveData)?.value = null
            }
        }
        pickedFile?.observeForever(observer)
        onDispose { pickedFile?.removeObserver(observer) }
    }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let(viewModel::openFile)
    }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // Order matters: an error wins even though a source is still set, since fail keeps
        // hasSource. Retry reopens the last source.
        when {
            state.error != null -> PlayerMessage(stringResource(R.string.common_error) + ": " + state.error) {
                OutlinedButton(onClick = onBack, content = ComposableSingletonsPlayerScreen.backText)
                Button(onClick = viewModel::retry, content = ComposableSingletonsPlayerScreen.retryText)
            }
            !state.hasSource -> {
                PlayerMessage(stringResource(R.string.player_select_source), stringResource(R.string.player_select_source_hint)) {
                    Button(onClick = onNavigateToWebDAVBrowse, content = ComposableSingletonsPlayerScreen.browseText)
                    OutlinedButton(onClick = { picker.launch(arrayOf("video/*")) }, content = ComposableSingletonsPlayerScreen.localFileText)
                }
                // Drawn after the message in the Box, so it sits at the top start, above the
                // message.
                IconButton(onClick = onBack, Modifier.padding(8.dp), content = ComposableSingletonsPlayerScreen.backIcon)
            }
            else -> VideoPlayer(viewModel, uiState, onBack)
        }
    }
}

/**
 * A centered column of a title, an optional dimmed hint and the buttons. FlowRow wraps the buttons
 * onto more lines when the width runs out, with 12dp between them both ways.
 */
@Composable
private fun BoxScope.PlayerMessage(title: String, hint: String? = null, buttons: @Composable () -> Unit) {
    Column(Modifier.align(Alignment.Center).padding(24.dp), Arrangement.spacedBy(12.dp), Alignment.CenterHorizontally) {
        Text(title, color = Color.White, style = MaterialTheme.typography.titleMedium)
        hint?.let { Text(it, color = Color.White.copy(alpha = 0.7f)) }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally), verticalArrangement = Arrangement.spacedBy(12.dp)) { buttons() }
    }
}

@Composable
private fun VideoPlayer(viewModel: PlayerViewModel, uiState: State<PlayerUiState>, onBack: () -> Unit) {
    // The controls start visible. Each remembered holder below is shared with the gesture handlers
    // and timers, which write it and so drive recomposition.
    val state = uiState.value
    val context = LocalContext.current
    val activity = LocalActivity.current
    val scope = rememberCoroutineScope()
    val showControls = remember { mutableStateOf(true) }
    val controlsHideJob = remember { mutableStateOf<Job?>(null) }
    val gestureFeedbackJob = remember { mutableStateOf<Job?>(null) }
    val gestureFeedback = remember { mutableStateOf<GestureFeedback?>(null) }
    val seekDeltaMs = remember { mutableLongStateOf(0L) }
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val maxVolume = remember { mutableIntStateOf(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) }
    // Volume is kept as a 0..1 fraction of the music stream's maximum. The maximum is clamped to
    // at least 1 so the division is defined; level 7 of 15 gives 0.467.
    val currentVolume = remember {
        mutableFloatStateOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / maxVolume.intValue.coerceAtLeast(1))
    }
    // A negative window brightness means "follow the system"; dragging starts from the middle then.
    val currentBrightness = remember {
        mutableFloatStateOf(activity?.window?.attributes?.screenBrightness?.takeIf { it >= 0f } ?: 0.5f)
    }
    // Restarts on every change of isPlaying. When playback starts with the controls up, the hide
    // timer begins. A pause launches nothing, and a running timer then finds isPlaying false and
    // leaves the controls shown.
    LaunchedEffect(state.isPlaying) {
        if (state.isPlaying && showControls.value) resetControlsTimer(scope, controlsHideJob, uiState, showControls)
    }
    // The surface's lifetime drives setDisplay. It passes null on destroy so the player drops the
    // dead surface, and the view model keeps the holder for players opened later.
    AndroidView(
        factory = {
            SurfaceView(it).apply {
                holder.addCallback(object : SurfaceHolder.Callback {
                    override fun surfaceCreated(holder: SurfaceHolder) = viewModel.setDisplay(holder)
                    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
                    override fun surfaceDestroyed(holder: SurfaceHolder) = viewModel.setDisplay(null)
                })
            }
        },
        modifier = Modifier.fillMaxSize(),
    )
    // All three blocks are keyed on Unit, so they are never restarted; they see fresh values only
    // through the state holders passed in. The last block waits for each gesture's release and
    // ends long-press speed, which does nothing when that speed was not on.
    Box(
        Modifier.fillMaxSize()
            .pointerInput(Unit, PlayerTapHandler(viewModel, showControls, scope, controlsHideJob, uiState))
            .pointerInput(Unit, PlayerDragHandler(seekDeltaMs, activity, context, currentBrightness, scope, gestureFeedbackJob, gestureFeedback, currentVolume, maxVolume))
            .pointerInput(Unit) { awaitEachGesture { awaitRelease(); viewModel.stopLongPressSpeed() } }
    ) {
        // Background comes before padding, so the padding lies inside the rounded dark box. The
        // long-press label below reuses this same modifier.
        val overlay = Modifier.background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(12.dp)).padding(horizontal = 16.dp, vertical = 8.dp)
        gestureFeedback.value?.let { feedback ->
            val (label, value) = when (feedback) {
                is GestureFeedback.Brightness -> R.string.player_brightness to feedback.value
                is GestureFeedback.Volume -> R.string.player_volume to feedback.value
            }
            // The fraction becomes a whole percent: 0.467 shows as 47%.
            Text("${stringResource(label)} ${(value * 100).roundToInt()}%", overlay.align(Alignment.Center), color = Color.White)
        }
        if (state.isLongPressSpeed) {
            // LONG_PRESS_SPEED is a Float, so the template prints it as "×2.0".
            Text(
                "${stringResource(R.string.player_long_press_speed)} ×${PlayerViewModel.LONG_PRESS_SPEED}",
                Modifier.align(Alignment.TopCenter).padding(top = 24.dp).then(overlay), color = Color.White,
            )
        }
        if (showControls.value) {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = ComposableSingletonsPlayerScreen.backIcon)
                Text(state.title, color = Color.White, maxLines = 1)
            }
            IconButton(onClick = viewModel::togglePlayPause, modifier = Modifier.align(Alignment.Center).size(64.dp)) {
                Icon(
                    if (state.isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                    contentDescription = stringResource(if (state.isPlaying) R.string.player_pause else R.string.player_play),
                    modifier = Modifier.size(48.dp),
                    tint = Color.White,
                )
            }
            Row(Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(formatTime(state.positionMs), color = Color.White, fontSize = 12.sp)
                // Before preparation durationMs is 0, and the clamp makes the range 0..1 so it is
                // never empty. Dragging seeks on every value change, not only on release.
                Slider(
                    value = state.positionMs.toFloat(),
                    onValueChange = { viewModel.seekTo(it.toLong()) },
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                    thumb = ComposableSingletonsPlayerScreen.sliderThumb,
                    valueRange = 0f..state.durationMs.toFloat().coerceAtLeast(1f),
                )
                Text(formatTime(state.durationMs), color = Color.White, fontSize = 12.sp)
                // The icon's "85" matches SKIP_MS of 85_000 ms.
                IconButton(onClick = viewModel::skipForward, content = ComposableSingletonsPlayerScreen.skipIcon)
            }
        }
    }
}

/**
 * Minutes are not wrapped into hours: 65_000 ms gives "1:05", and 3_725_000 ms gives "62:05".
 */
private fun formatTime(ms: Long): String = "%d:%02d".format(ms / 60_000, ms / 1000 % 60)

/** Hides the controls [CONTROLS_HIDE_DELAY_MS] from now if the video is playing then; restarts on each call. */
internal fun resetControlsTimer(
    coroutineScope: CoroutineScope,
    controlsHideJob: MutableState<Job?>,
    uiState: State<PlayerUiState>,
    showControls: MutableState<Boolean>,
) {
    // Cancelling first leaves at most one pending hide, so each reset pushes the deadline out
    // again.
    controlsHideJob.value?.cancel()
    controlsHideJob.value = coroutineScope.launch {
        delay(CONTROLS_HIDE_DELAY_MS)
        // uiState is read when the delay ends, not when the timer starts, so a pause in the
        // meantime keeps the controls up.
        if (uiState.value.isPlaying) showControls.value = false
    }
}

/** Shows [feedback] for [GESTURE_FEEDBACK_MS]; a newer feedback replaces it and restarts the time. */
internal fun showGestureFeedback(
    coroutineScope: CoroutineScope,
    gestureFeedbackJob: MutableState<Job?>,
    gestureFeedback: MutableState<GestureFeedback?>,
    feedback: GestureFeedback,
) {
    // The new value is set before the old job is cancelled. The cancelled job never reaches its
    // clear, so it cannot erase this feedback early.
    gestureFeedback.value = feedback
    gestureFeedbackJob.value?.cancel()
    gestureFeedbackJob.value = coroutineScope.launch {
        delay(GESTURE_FEEDBACK_MS)
        gestureFeedback.value = null
    }
}
