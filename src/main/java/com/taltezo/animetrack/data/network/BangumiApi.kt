/*
 * Declares the Bangumi endpoints called through Retrofit, along with the token and user models.
 * Search, subject and episode lookups need no token. Collections, episode progress and the profile
 * take an Authorization header from the caller. The two form posts to oauth/access_token exchange
 * either a code or a refresh token for a BangumiToken.
 */
package com.taltezo.animetrack.data.network

import com.google.gson.annotations.SerializedName
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Bangumi's v0 API; [auth] is "Bearer <token>". */
interface BangumiApi {
    /**
     * The keyword and the type filter go in the JSON body, and at most limit results come back, 20
     * by default.
     */
    @POST("v0/search/subjects")
    suspend fun searchSubjects(@Body request: BangumiSearchRequest, @Query("limit") limit: Int = 20): BangumiPage<BangumiSubjectDetail>

    @GET("v0/subjects/{id}")
    suspend fun getSubject(@Path("id") id: Int): BangumiSubjectDetail

    @GET("v0/episodes")
    suspend fun getEpisodes(@Query("subject_id") subjectId: Int, @Query("type") type: Int = 0): BangumiPage<BangumiEpisode>

    /**
     * subject_type defaults to 2, the same type the search filter uses. Each call returns one page
     * of up to 50 entries, stepped through by offset.
     */
    @GET("v0/users/{username}/collections")
    suspend fun getCollections(
        @Header("Authorization") auth: String,
        @Path("username") username: String,
        @Query("subject_type") subjectType: Int = 2,
        @Query("limit") limit: Int = 50,
        @Query("offset") offset: Int = 0,
    ): BangumiPage<BangumiCollection>

    /**
     * The raw Response comes back so the caller can check the status code, and no body is parsed.
     */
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

    /** The OAuth token exchange; here the sign-in is a stand-in on the stubs server (README). */
    @FormUrlEncoded
    @POST("oauth/access_token")
    suspend fun getAccessToken(@Field("grant_type") grantType: String, @Field("code") code: String): BangumiToken

    /**
     * Same endpoint as getAccessToken; the grant type tells them apart, and this call sends the
     * refresh token instead of a code.
     */
    @FormUrlEncoded
    @POST("oauth/access_token")
    suspend fun refreshAccessToken(@Field("grant_type") grantType: String, @Field("refresh_token") refreshToken: String): BangumiToken

    @GET("v0/me")
    suspend fun getMe(@Header("Authorization") auth: String): BangumiUser
}

data class BangumiToken(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("expires_in") val expiresIn: Long,
)

data class BangumiUser(val id: Int, val username: String, val nickname: String? = null, val avatar: BangumiImages? = null)
