/*
 * Holds a list of episode ids, serialized by Gson under the key episode_id, plus an integer type.
 */
package com.taltezo.animetrack.data.network

import com.google.gson.annotations.SerializedName

data class EpisodeCollectionBody(
    @SerializedName("episode_id") val episodeId: List<Int>,
    val type: Int
)
