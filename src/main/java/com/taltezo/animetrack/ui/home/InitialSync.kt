/*
 * Runs a startup sync that waits until the first frame has rendered, then pulls remote data into
 * local storage and starts cover syncing.
 */
package com.taltezo.animetrack.ui.home

import com.taltezo.animetrack.data.syncCoversInBackground
import com.taltezo.animetrack.di.AppContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/** 启动后自动同步：等待首帧渲染完成后再从远端同步到本地 */
internal class InitialSync {
    suspend operator fun invoke(
    scope: CoroutineScope
) {
    // Suspends until the flow emits true, so the syncs below never start before that.
    AppContainer.firstFrameRendered.first { FirstFramePredicate()(it) }
    AppContainer.syncManager.syncRemoteToLocal()
    AppContainer.animeRepository.syncCoversInBackground(emptyList())
}
}
