/*
 * Backs the detail screen of one anime. The stored row is mirrored as a StateFlow, and an editable
 * copy of its metadata follows that row until the user changes it. Progress, dates, notes and
 * edited metadata are written back through the repository. Metadata fetched from Bangumi only
 * fills fields that are empty and then recomputes the finished flag. Progress changes are
 * serialized by a mutex and pushed to the sync manager after they are written, and loading flags
 * are set around each network call.
 */
package com.taltezo.animetrack.ui.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taltezo.animetrack.data.AnimeRepositoryImpl
import com.taltezo.animetrack.data.downloadCoverAsync
import com.taltezo.animetrack.data.fetchBangumiDetail
import com.taltezo.animetrack.data.searchCovers
import com.taltezo.animetrack.data.network.BangumiSubjectDetail
import com.taltezo.animetrack.di.AppContainer
import com.taltezo.animetrack.model.Anime
import com.taltezo.animetrack.model.AnimeStatus
import com.taltezo.animetrack.model.SearchResult
import com.taltezo.animetrack.model.SearchSource
import com.taltezo.animetrack.util.cleanSummary
import com.taltezo.animetrack.util.computeIsFinished
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** The anime's metadata as the detail screen edits it before it is saved, and the cover search. */
data class AnimeEditState(
    val title: String = "",
    val coverUrl: String? = null,
    val totalEpisodes: Int = 0,
    val airDate: String? = null,
    val airWeekday: Int? = null,
    val bangumiId: Int? = null,
    val tmdbId: Int? = null,
    val summary: String? = null,
    val coverSearchResults: List<SearchResult>? = null,
)

/**
 * Arguments are positional, so their order must match the first eight parameters of
 * AnimeEditState; coverSearchResults stays null.
 */
internal fun Anime.toEditState() =
    AnimeEditState(title, coverUrl, totalEpisodes, airDate, airWeekday, bangumiId, tmdbId, summary)

class AnimeDetailViewModel(
    private val animeId: Int,
    val repository: AnimeRepositoryImpl = AppContainer.animeRepository,
) : ViewModel() {
    /**
     * Eagerly starts collecting at construction, so the init block and the methods that read
     * anime.value see the row without any screen subscribing; the value is null until the flow
     * first emits.
     */
    val anime: StateFlow<Anime?> =
        repository.getAnimeByIdFlow(animeId).stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * The underscored flows are the writable side of the read-only properties below them; each
     * pair shares one instance.
     */
    internal val _editState = MutableStateFlow(AnimeEditState())
    val editState: StateFlow<AnimeEditState> = _editState
    internal val _isEditingNotes = MutableStateFlow(false)
    val isEditingNotes: StateFlow<Boolean> = _isEditingNotes
    internal val _notesText = MutableStateFlow<String?>(null)
    val notesText: StateFlow<String?> = _notesText
    private val _isFetchingDetail = MutableStateFlow(false)
    val isFetchingDetail: StateFlow<Boolean> = _isFetchingDetail
    private val _isSearching = MutableStateFlow(false)
    val isSearching: StateFlow<Boolean> = _isSearching
    /** One-shot events for the screen: the completed message. */
    val completedMessage = MutableStateFlow(false)

    var hasFetchedDetail = false
    /**
     * The edit state of the last row seen. It is the baseline that tells whether the user has
     * edited, and what discardEdits restores.
     */
    private var savedEditState = AnimeEditState()
    /**
     * Makes each progress change read and write the row in turn, so two quick +1 taps from 3 give
     * 5, not 4.
     */
    private val progressLock = Mutex()

    init {
        viewModelScope.launch {
            anime.onEach { current ->
                // The edit state follows the stored row until the user changes it.
                val fresh = current?.toEditState() ?: return@onEach
                // Search results are ignored in the comparison. If the edit state still equals the
                // last row, nothing was edited and the new row is adopted. A changed title makes
                // it differ, so the user's edit is kept. At start both are the default state, so
                // the first row is always taken.
                if (_editState.value.copy(coverSearchResults = null) == savedEditState) {
                    _editState.value = fresh.copy(coverSearchResults = _editState.value.coverSearchResults)
                }
                // The baseline moves even when edits are kept, so discardEdits restores the newest
                // row.
                savedEditState = fresh
            }.collect(AnimeDetailCollector<Anime>(this@AnimeDetailViewModel))
        }
    }

    /**
     * This also clears the cover search results, because the baseline always has none.
     */
    fun discardEdits() {
        _editState.value = savedEditState
    }

    /**
     * Writes only when the computed flag differs from the stored one.
     */
    fun refreshFinishStatus(anime: Anime) {
        val finished = anime.computeFinished()
        if (finished != anime.isFinished) {
            viewModelScope.launch { repository.updateAnimeInternal(anime.copy(isFinished = finished)) }
        }
    }

    /**
     * Without a Bangumi id it returns at once and never sets the fetching flag.
     */
    fun fetchDetailFromApi(anime: Anime) {
        val bangumiId = anime.bangumiId ?: return
        viewModelScope.launch {
            _isFetchingDetail.value = true
            val detail = tryFetchDetail(bangumiId)
            // The row is read again so that edits made while fetching are kept.
            val current = repository.getAnimeById(anime.id)
            // Stored values win for episodes, air date and weekday: stored 0 and fetched 12 gives
            // 12, stored 24 gives 24. The fetched end date wins when it parses. A summary that is
            // blank after cleaning keeps the stored one.
            if (detail != null && current != null) {
                val filled = current.copy(
                    totalEpisodes = current.totalEpisodes.takeIf { it > 0 } ?: detail.eps ?: 0,
                    airDate = current.airDate ?: detail.date,
                    airWeekday = current.airWeekday ?: detail.airWeekday,
                    airEndDate = detail.parseEndDate() ?: current.airEndDate,
                    summary = detail.summary?.let { cleanSummary(it) }?.ifEmpty { null } ?: current.summary,
                    summaryFetched = true,
                )
                // The finished flag is recomputed because the episode count and end date may just
                // have changed.
                repository.updateAnimeInternal(filled.copy(isFinished = filled.computeFinished()))
            }
            // Cleared whether or not a detail arrived.
            _isFetchingDetail.value = false
        }
    }

    /**
     * Any exception becomes null, so callers treat a failed request like a missing detail.
     */
    suspend fun tryFetchDetail(bangumiId: Int): BangumiSubjectDetail? = try {
        repository.fetchBangumiDetail(bangumiId)
    } catch (e: Exception) {
        null
    }

    /**
     * A negative delta lowers progress; updateProgress clamps the result.
     */
    fun changeProgress(delta: Int) = updateProgress { it + delta }

    fun setProgress(value: Int) = updateProgress { value }

    /**
     * Progress stays within 0 and the total (when known); reaching the total completes the anime
     * when auto-complete is on. Changes are pushed to Bangumi when the anime is linked.
     */
    private fun updateProgress(change: (Int) -> Int) {
        viewModelScope.launch {
            val updated = progressLock.withLock {
                // The row is read from the repository inside the lock, not from anime.value, so
                // the previous change is always seen.
                val current = repository.getAnimeById(animeId) ?: return@launch
                val total = current.totalEpisodes
                // A total of 0 means unknown and leaves no upper bound. With 11 of 12 watched, +3
                // gives 12.
                val watched = change(current.watchedEpisodes).coerceIn(0, if (total > 0) total else Int.MAX_VALUE)
                // A change that is clamped away, such as + at 12 of 12, writes nothing, syncs
                // nothing and completes nothing.
                if (watched == current.watchedEpisodes) return@launch
                val settings = AppContainer.settingsRepository
                // The setting is read only when the total is known, has been reached exactly and
                // the status is not already COMPLETED.
                val completes = total > 0 && watched == total && current.status != AnimeStatus.COMPLETED &&
                    settings.autoCompleteEnabled.first()
                val now = System.currentTimeMillis()
                var updated = current.copy(watchedEpisodes = watched, lastProgressAt = now)
                if (completes) {
                    // An existing finish date is kept.
                    updated = updated.copy(status = AnimeStatus.COMPLETED, finishDate = current.finishDate ?: now)
                    // Holds the toast setting's value, so the screen learns of a completion only
                    // when that toast is enabled.
                    completedMessage.value = settings.completedToastEnabled.first()
                }
                repository.updateAnime(updated)
                updated
            }
            // The push runs outside the lock, so a slow network call does not delay the next
            // progress change.
            updated.bangumiId?.let {
                AppContainer.syncManager.pushProgressThenStatus(it, updated.watchedEpisodes, updated.status)
            }
        }
    }

    fun setStartDate(millis: Long) = updateAnime { it.copy(startDate = millis) }

    fun setFinishDate(millis: Long) = updateAnime { it.copy(finishDate = millis) }

    /**
     * Uses the row held when the method is called; nothing happens before the row has loaded.
     */
    private fun updateAnime(change: (Anime) -> Anime) {
        val current = anime.value ?: return
        viewModelScope.launch { repository.updateAnime(change(current)) }
    }

    fun startEditingNotes() {
        // A row without notes starts the editor empty.
        _notesText.value = anime.value?.notes ?: ""
        _isEditingNotes.value = true
    }

    fun onNotesChange(text: String) {
        _notesText.value = text
    }

    fun saveNotes() {
        val current = anime.value ?: return
        // Null text is saved as an empty string.
        viewModelScope.launch { runSaveNotes(current, _notesText.value ?: "") }
    }

    fun setAirDate(airDate: String) {
        // ISO weekday, from 1 for Monday to 7 for Sunday. Text that does not parse is still stored
        // as the air date, but the previous weekday is kept.
        val weekday = runCatching { LocalDate.parse(airDate).dayOfWeek.value }.getOrNull()
        _editState.value = _editState.value.copy(airDate = airDate, airWeekday = weekday ?: _editState.value.airWeekday)
    }

    fun searchCover(keyword: String, source: SearchSource) {
        viewModelScope.launch {
            _isSearching.value = true
            // A failed search shows an empty list, not null.
            val results = try {
                repository.searchCovers(keyword, source)
            } catch (e: Exception) {
                emptyList()
            }
            _editState.value = _editState.value.copy(coverSearchResults = results)
            _isSearching.value = false
        }
    }

    fun selectCover(result: SearchResult) {
        // A result without a cover falls back to the cover being edited, then to an empty string.
        viewModelScope.launch { applySelectedCover(result, result.coverUrl ?: _editState.value.coverUrl ?: "") }
    }

    /**
     * Writes the edited metadata to the row, then keeps a copy of a new cover; an anime newly
     * linked to Bangumi pushes its progress there.
     */
    fun saveEdits() {
        val current = anime.value ?: return
        val edit = _editState.value
        // Only the eight edited fields change; progress, status and notes come from the stored
        // row.
        val updated = current.copy(
            title = edit.title,
            coverUrl = edit.coverUrl,
            totalEpisodes = edit.totalEpisodes,
            airDate = edit.airDate,
            airWeekday = edit.airWeekday,
            bangumiId = edit.bangumiId,
            tmdbId = edit.tmdbId,
            summary = edit.summary,
        )
        viewModelScope.launch {
            repository.updateAnime(updated.copy(isFinished = updated.computeFinished()))
            // The cover is copied only when its URL changed and the anime has a Bangumi or TMDB
            // id.
            if (edit.coverUrl != current.coverUrl && (edit.bangumiId ?: edit.tmdbId) != null) {
                repository.downloadCoverAsync(current.id, edit.coverUrl, edit.bangumiId, edit.tmdbId)
            }
            // Progress is pushed only when the Bangumi id is new or different; saving with the
            // same id pushes nothing.
            if (edit.bangumiId != null && edit.bangumiId != current.bangumiId) {
                AppContainer.syncManager.pushProgressThenStatus(edit.bangumiId, updated.watchedEpisodes, updated.status)
            }
        }
    }

    private fun Anime.computeFinished() =
        computeIsFinished(airDate, totalEpisodes, status, airEndDate, airingStatusOverride)
}
