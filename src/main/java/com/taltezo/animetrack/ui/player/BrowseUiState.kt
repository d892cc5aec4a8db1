/*
 * Immutable snapshot of a file-browsing screen; the defaults describe an idle, configured, empty
 * listing with no error.
 */
package com.taltezo.animetrack.ui.player

data class BrowseUiState(
    val files: List<WebDAVFileItem> = emptyList(),
    val currentPath: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val isConfigured: Boolean = true
)
