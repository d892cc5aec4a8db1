/*
 * Saves the notes through the repository, then leaves editing and clears the draft; if the save
 * throws, both stay as they were.
 */
package com.taltezo.animetrack.ui.detail

import com.taltezo.animetrack.model.Anime

/**
 * [AnimeDetailViewModel] extension：收尾 [saveNotes]。
 */
internal suspend fun AnimeDetailViewModel.runSaveNotes(anime: Anime, notes: String) {
    repository.updateAnime(anime.copy(notes = notes))
    _isEditingNotes.value = false
    _notesText.value = null
}
