/*
 * Copies a picked image from a content URI into a temporary cache file, checks its size and
 * uploads it through the shared Retrofit API as a multipart part named "avatar". On success, the
 * avatar returned by the server is passed to UserAuthManager. Failures are reported on the main
 * thread by helper functions that receive the Compose error and progress states. On every exit,
 * the temporary file is deleted and the uploading flag is cleared.
 */
package com.taltezo.animetrack.ui.settings

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.taltezo.animetrack.data.auth.UserAuthManager
import com.taltezo.animetrack.data.network.RetrofitClient
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

internal suspend fun uploadUserAvatar(
    context: Context,
    uri: Uri,
    userAuthManager: UserAuthManager,
    avatarError: MutableState<String?>,
    isUploadingAvatar: MutableState<Boolean>,
) {
    var tempFile: File? = null
    try {
        val mimeType = context.contentResolver.getType(uri) ?: "image/*"
        val extension =
            when (mimeType) {
                "image/png" -> ".png"
                "image/jpeg" -> ".jpg"
                "image/webp" -> ".webp"
                "image/gif" -> ".gif"
                else -> ".img"
            }
        // The extension follows the MIME type, so "image/jpeg" produces a cache file named like
        // upload_avatar…jpg.
        tempFile = File.createTempFile("upload_avatar", extension, context.cacheDir)
        val inputStream = context.contentResolver.openInputStream(uri)

        if (inputStream == null) {
            withContext(Dispatchers.Main) {
                readImageFailed(context, avatarError, isUploadingAvatar)
            }
            return
        }

        // The use blocks close both streams even if copyTo throws part way through.
        inputStream.use { input ->
            FileOutputStream(tempFile).use { output ->
                input.copyTo(output)
            }
        }

        // Avatars larger than 2 MB are rejected before uploading
        val maxFileSize = 2 * 1024 * 1024L
        // The limit is 2,097,152 bytes, and the check is strictly greater than, so a file of
        // exactly that size is still uploaded.
        if (tempFile.length() > maxFileSize) {
            tempFile.delete()
            withContext(Dispatchers.Main) {
                imageTooLarge(context, avatarError, isUploadingAvatar)
            }
            return
        }

        val requestFile = tempFile.asRequestBody(mimeType.toMediaTypeOrNull())
        val body = MultipartBody.Part.createFormData("avatar", tempFile.name, requestFile)
        val response = RetrofitClient.userAuthApi.uploadAvatar(body)

        tempFile.delete()

        // A response marked successful but carrying no avatar is reported as a failure.
        if (response.success && response.avatar != null) {
            userAuthManager.updateAvatar(response.avatar!!)
        } else {
            withContext(Dispatchers.Main) {
                uploadResponseFailed(response, context, avatarError)
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that the general catch below does not report it as a network
        // failure.
        throw e
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            networkUploadFailed(context, avatarError)
        }
    } finally {
        // The finally block runs on every exit, including the early returns and cancellation, so the
        // temporary file is removed and the uploading flag is always cleared.
        tempFile?.delete()
        // NonCancellable lets this switch to the main thread run even after cancellation; without
        // it, withContext would throw and the flag would stay set.
        withContext(NonCancellable + Dispatchers.Main) {
            stopUploading(isUploadingAvatar)
        }
    }
}
