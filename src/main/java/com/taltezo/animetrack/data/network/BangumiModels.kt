package com.taltezo.animetrack.data.network

import com.google.gson.annotations.SerializedName
import java.time.LocalDate

data class BangumiSearchRequest(val keyword: String, val filter: Filter = Filter()) {
    data class Filter(val type: List<Int> = listOf(2))
}

data class BangumiPage<T>(val data: List<T>? = null, val total: Int = 0)

data class BangumiImages(val large: String? = null, val common: String? = null)

data class BangumiRating(val score: Double? = null)

data class BangumiInfoboxItem(val key: String, val value: Any? = null)

/** A Bangumi subject, as the search and the subject lookup give it. */
data class BangumiSubjectDetail(
    val id: Int,
    val name: String? = null,
    @SerializedName("name_cn") val nameCn: String? = null,
    val summary: String? = null,
    val date: String? = null,
    val eps: Int? = null,
    @SerializedName("total_episodes") val totalEpisodes: Int? = null,
    val images: BangumiImages? = null,
    val rating: BangumiRating? = null,
    val infobox: List<BangumiInfoboxItem>? = null,
) {
    val title: String get() = nameCn?.takeIf { it.isNotBlank() } ?: name.orEmpty()
    val coverUrl: String? get() = images?.large ?: images?.common
    val score: Double? get() = rating?.score

    /** Weekday of the first airing, numbered as Bangumi does: 1 = Monday … 7 = Sunday. */
    val airWeekday: Int? get() = runCatching { LocalDate.parse(date).dayOfWeek.value }.getOrNull()

    /** The end of airing from the infobox ("2024年3月23日" or "2024-03-23") as yyyy-MM-dd. */
    fun parseEndDate(): String? {
        val raw = infobox?.firstOrNull { it.key in END_DATE_KEYS }?.value as? String ?: return null
        val m = Regex("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})").find(raw) ?: return null
        val (y, mo, d) = m.destructured
        return "%s-%02d-%02d".format(y, mo.toInt(), d.toInt())
    }

    private companion object {
        val END_DATE_KEYS = setOf("播放结束", "放送结束")
    }
}

data class BangumiEpisode(val id: Int, val sort: Double = 0.0)

/** One entry of the user's collection; [type]: 1 wish, 2 done, 3 watching, 4 on hold, 5 dropped. */
data class BangumiCollection(
    @SerializedName("subject_id") val subjectId: Int,
    val type: Int,
    @SerializedName("ep_status") val epStatus: Int = 0,
    val subject: BangumiSubjectDetail? = null,
)

data class BangumiCollectionBody(val type: Int)
