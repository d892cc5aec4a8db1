package com.taltezo.animetrack.data

import android.util.Log
import com.taltezo.animetrack.data.network.RemoveSubscribeRequest
import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.data.network.SubscribeRequest
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Reads the account server's subscription list and makes it match the library's Bangumi anime:
 * missing ones are subscribed, ones no longer in the library removed. Needs the app account login.
 */
internal suspend fun AnimeRepositoryImpl.syncSubscriptionsFromServer() {
    if (RetrofitClient.userAccessTokenProvider?.invoke() == null) return
    try {
        val api = RetrofitClient.userAuthApi
        val remote = api.getSubscriptions().animeIds.orEmpty().toSet()
        val local = animeDao.getAllAnimes().first().filter { it.bangumiId != null }.associateBy { it.bangumiId.toString() }
        (local.keys - remote).forEach { api.subscribe(SubscribeRequest(it, local.getValue(it).title)) }
        (remote - local.keys).forEach { api.removeSubscribe(RemoveSubscribeRequest(it)) }
    } catch (e: Exception) {
        Log.w("AnimeTrack", "Subscription sync failed", e)
    }
}

fun AnimeRepositoryImpl.triggerSyncSubscriptionsFromServer() {
    scope.launch { syncSubscriptionsFromServer() }
}

/** Like [triggerSyncSubscriptionsFromServer], once changes have stopped for two seconds. */
fun AnimeRepositoryImpl.triggerSyncSubscriptionsFromServerDebounced() = synchronized(this) {
    subscriptionSyncJob?.cancel()
    subscriptionSyncJob = scope.launch {
        delay(2000)
        syncSubscriptionsFromServer()
    }
}
