/*
 * Declares the app account server's endpoints: sign-up, login, token refresh and logout, profile,
 * password and avatar, push settings, anime subscriptions and the announcement. Most calls take no
 * token parameter and rely on the client's interceptor. getProfile passes its own header, and the
 * interceptor leaves that header as it is.
 */
package com.taltezo.animetrack.data.network

import com.taltezo.animetrack.ui.announcement.Announcement
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part

/** The app's account server; requests without an Authorization header get the stored token. */
interface UserAuthApi {
    @POST("auth/register")
    suspend fun register(@Body request: UserAuthRegisterRequest): UserAuthLogoutResponse

    @POST("auth/login")
    suspend fun login(@Body request: UserAuthLoginRequest): UserAuthLoginResponse

    @GET("auth/profile")
    suspend fun getProfile(@Header("Authorization") auth: String): UserAuthProfileResponse

    /**
     * UserAuthManager.refreshBlocking calls this, and the success flag, not only the HTTP status,
     * decides whether the new token is kept.
     */
    @POST("auth/refresh")
    suspend fun refresh(@Body request: UserAuthRefreshRequest): UserAuthRefreshResponse

    @POST("auth/logout")
    suspend fun logout(@Body request: UserAuthLogoutRequest): UserAuthLogoutResponse

    @POST("auth/password")
    suspend fun changePassword(@Body request: ChangePasswordRequest): UserAuthLogoutResponse

    @Multipart
    @POST("auth/avatar")
    suspend fun uploadAvatar(@Part avatar: MultipartBody.Part): UploadAvatarResponse

    @GET("push/settings")
    suspend fun getPushSettings(): PushSettingsResponse

    @PUT("push/settings")
    suspend fun updatePushSettings(@Body request: UpdatePushSettingsRequest): PushSettingsResponse

    @POST("push/registration-id")
    suspend fun updateRegistrationId(@Body request: RegistrationIdRequest): UserAuthLogoutResponse

    /**
     * Subscription sync compares animeIds as strings against the library's Bangumi ids.
     */
    @GET("subscriptions")
    suspend fun getSubscriptions(): SubscriptionsResponse

    @POST("subscriptions")
    suspend fun subscribe(@Body request: SubscribeRequest): UserAuthLogoutResponse

    /**
     * Removal is a POST to its own path rather than a DELETE.
     */
    @POST("subscriptions/remove")
    suspend fun removeSubscribe(@Body request: RemoveSubscribeRequest): UserAuthLogoutResponse

    @GET("announcement")
    suspend fun getAnnouncement(): Announcement
}
