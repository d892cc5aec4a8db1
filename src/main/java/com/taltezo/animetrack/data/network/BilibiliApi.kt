package com.taltezo.animetrack.data.network

import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface BilibiliApi {
    /** The anime a user follows; [cookie] carries the login session. */
    @GET("x/space/bangumi/follow/list")
    suspend fun getFollowList(
        @Header("Cookie") cookie: String,
        @Query("vmid") mid: Long,
        @Query("pn") page: Int = 1,
        @Query("ps") pageSize: Int = 30,
        @Query("type") type: Int = 1,
    ): BilibiliResponse<BilibiliFollowData>
}

data class BilibiliResponse<T>(val code: Int, val message: String? = null, val data: T? = null)

data class BilibiliFollowData(val list: List<BilibiliFollowItem> = emptyList(), val total: Int = 0)

/** One followed anime; [progress] is text such as "看到第3话". */
data class BilibiliFollowItem(
    @SerializedName("season_id") val seasonId: Long,
    val title: String,
    val cover: String? = null,
    val evaluate: String? = null,
    val progress: String? = null,
    @SerializedName("total_count") val totalCount: Int = 0,
)
