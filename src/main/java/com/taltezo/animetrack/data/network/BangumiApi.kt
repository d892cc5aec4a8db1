package com.taltezo.animetrack.data.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Bangumi's v0 API; [auth] is "Bearer <token>". */
interface BangumiApi {
    @POST("v0/search/subjects")
    suspend fun searchSubjects(@Body request: BangumiSearchRequest, @Query("limit") limit: Int = 20): BangumiPage<BangumiSubjectDetail>

    @GET("v0/subjects/{id}")
    suspend fun getSubject(@Path("id") id: Int): BangumiSubjectDetail

    @GET("v0/episodes")
    suspend fun getEpisodes(@Query("subject_id") subjectId: Int, @Query("type") type: Int = 0): BangumiPage<BangumiEpisode>

    @GET("v0/users/{username}/collections")
    suspend fun getCollections(
        @Header("Authorization") auth: String,
        @Path("username") username: String,
        @Query("subject_type") subjectType: Int = 2,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0,
    ): BangumiPage<BangumiCollection>

    @POST("v0/users/-/collections/{subject_id}")
    suspend fun updateCollection(
        @Header("Authorization") auth: String,
        @Path("subject_id") subjectId: Int,
        @Body body: BangumiCollectionBody,
    ): retrofit2.Response<Unit>

    @PATCH("v0/users/-/collections/{subject_id}/episodes")
    suspend fun updateEpisodes(
        @Header("Authorization") auth: String,
        @Path("subject_id") subjectId: Int,
        @Body body: EpisodeCollectionBody,
    ): retrofit2.Response<Unit>
}
