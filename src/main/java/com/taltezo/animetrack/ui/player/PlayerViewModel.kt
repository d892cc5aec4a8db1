/*
 * Holds one MediaPlayer and publishes its progress as PlayerUiState. openFile and openWebDAV both
 * end in open. open releases any previous player, resets the state, prepares the new player
 * asynchronously and starts a 500 ms position poll, and the prepared, completion and error
 * listeners then update the state. The last source is kept so retry can repeat open, and the
 * surface holder is kept so a player created after the surface still gets it. release is the
 * teardown used by open, fail and onCleared.
 */
package com.taltezo.animetrack.ui.player

import android.content.Context
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.view.SurfaceHolder
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taltezo.animetrack.di.AppContainer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.Credentials

/**
 * isPrepared gates play/pause toggling and position writes. A non-null error makes the player
 * screen show its error face.
 */
data class PlayerUiState(
    val title: String = "",
    val hasSource: Boolean = false,
    val isPrepared: Boolean = false,
    val isPlaying: Boolean = false,
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    val isLongPressSpeed: Boolean = false,
    val error: String? = null,
)

/** Plays one video with the platform's MediaPlayer; [animeId] 0 means no anime (opened from the player settings). */
class PlayerViewModel(private val context: Context, animeId: Int) : ViewModel() {
    private val _uiState = MutableStateFlow(PlayerUiState())
    val uiState: StateFlow<PlayerUiState> = _uiState

    private var player: MediaPlayer? = null
    private var display: SurfaceHolder? = null
    private var progressJob: Job? = null
    private var animeTitle: String? = null
    /**
     * The last uri, headers and display name given to open, kept for retry even after a failure.
     */
    private var source: Triple<Uri, Map<String, String>, String>? = null

    init {
        // The title lookup runs in the background. If it finishes after a file has opened, it
        // replaces the file name shown so far; files opened later use the anime title directly.
        if (animeId != 0) viewModelScope.launch {
            animeTitle = AppContainer.animeRepository.getAnimeById(animeId)?.title
            animeTitle?.let { title -> _uiState.update { it.copy(title = title) } }
        }
    }

    fun openFile(uri: Uri) = open(uri, emptyMap(), uri.lastPathSegment.orEmpty())

    /** Plays [path] (relative to the WebDAV address) from the configured WebDAV server. */
    fun openWebDAV(path: String) {
        viewModelScope.launch {
            val settings = AppContainer.settingsRepository
            // Settings are read once per call, so a change applies on the next open. The base
            // loses its trailing slashes before the join: a base ending in "dav/" and the path
            // "anime/ep1.mkv" give "…dav/anime/ep1.mkv", titled "ep1.mkv".
            val auth = Credentials.basic(settings.webdavUsername.first(), settings.webdavPassword.first())
            val url = settings.webdavUrl.first().trimEnd('/') + "/" + path
            open(Uri.parse(url), mapOf("Authorization" to auth), path.substringAfterLast('/'))
        }
    }

    /** Plays [uri], sending [headers] with its requests (a WebDAV server's credentials). */
    fun open(uri: Uri, headers: Map<String, String>, name: String) {
        // Releasing first stops the previous player and its poll. The whole state is then
        // replaced, which clears any error, position and duration.
        release()
        source = Triple(uri, headers, name)
        _uiState.value = PlayerUiState(title = animeTitle ?: name, hasSource = true)
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        // Playback starts as soon as preparation ends; the duration is only known from here on.
        mediaPlayer.setOnPreparedListener { mp ->
            mp.start()
            _uiState.update { it.copy(isPrepared = true, isPlaying = true, durationMs = mp.duration.toLong()) }
        }
        mediaPlayer.setOnCompletionListener { _uiState.update { it.copy(isPlaying = false) } }
        // Returning true marks the error handled, so MediaPlayer does not go on to call the
        // completion listener.
        mediaPlayer.setOnErrorListener { _, what, extra ->
            fail("MediaPlayer error $what ($extra)")
            true
        }
        try {
            mediaPlayer.setDataSource(context, uri, headers)
            // Attaches a surface that was created before this player existed.
            display?.let(mediaPlayer::setDisplay)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            fail(e.message ?: e.javaClass.simpleName)
            // Returning here skips the poll, since fail has already released the player.
            return
        }
        progressJob = viewModelScope.launch {
            while (true) {
                delay(500)
                // The loop runs before preparation too, but only writes once prepared. release
                // cancels it before releasing the player.
                if (_uiState.value.isPrepared) _uiState.update { it.copy(positionMs = mediaPlayer.currentPosition.toLong()) }
            }
        }
    }

    fun retry() {
        source?.let { (uri, headers, name) -> open(uri, headers, name) }
    }

    fun setDisplay(holder: SurfaceHolder?) {
        display = holder
        player?.setDisplay(holder)
    }

    fun togglePlayPause() {
        val mediaPlayer = player ?: return
        if (!_uiState.value.isPrepared) return
        if (mediaPlayer.isPlaying) mediaPlayer.pause() else mediaPlayer.start()
        // The playing flag is read back from the player after the call rather than assumed.
        _uiState.update { it.copy(isPlaying = mediaPlayer.isPlaying) }
    }

    /** Plays at [LONG_PRESS_SPEED] while the screen is held; [stopLongPressSpeed] ends it. */
    fun startLongPressSpeed() {
        // Only while playing, so a long press on a paused or loading video changes nothing.
        if (!_uiState.value.isPlaying) return
        setSpeed(LONG_PRESS_SPEED)
        _uiState.update { it.copy(isLongPressSpeed = true) }
    }

    fun stopLongPressSpeed() {
        if (!_uiState.value.isLongPressSpeed) return
        setSpeed(1f)
        _uiState.update { it.copy(isLongPressSpeed = false) }
    }

    fun seekTo(positionMs: Long) {
        val mediaPlayer = player ?: return
        // The state is set at once so the slider follows a drag without waiting for the next poll.
        mediaPlayer.seekTo(positionMs.toInt())
        _uiState.update { it.copy(positionMs = positionMs) }
    }

    fun skipForward() {
        val state = _uiState.value
        // Clamped to the end: at 60_000 ms of a 1_400_000 ms video it seeks to 145_000. With a 0
        // duration it seeks to 0.
        seekTo((state.positionMs + SKIP_MS).coerceAtMost(state.durationMs))
    }

    private fun setSpeed(speed: Float) {
        // Devices that cannot change the speed throw; playback then goes on at its speed.
        runCatching { player?.playbackParams = PlaybackParams().setSpeed(speed) }
    }

    private fun fail(message: String) {
        release()
        // The title and hasSource are kept, and the error makes the screen offer retry.
        _uiState.update { it.copy(isPrepared = false, isPlaying = false, error = message) }
    }

    private fun release() {
        progressJob?.cancel()
        player?.release()
        // With player null, togglePlayPause and seekTo return early until the next open.
        player = null
    }

    override fun onCleared() = release()

    companion object {
        const val LONG_PRESS_SPEED = 2f
        const val SKIP_MS = 85_000L
    }
}
