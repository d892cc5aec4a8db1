/*
 * Bundles three integer counts into one immutable value, with generated equals and copy.
 */
package com.taltezo.animetrack.data.backup

data class RestoreResult(
    val totalCount: Int,
    val insertedCount: Int,
    val skippedCount: Int
)
