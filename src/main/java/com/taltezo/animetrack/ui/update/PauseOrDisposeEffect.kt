/*
 * Serves as the pause-or-dispose result of a lifecycle resume effect, and running it does nothing
 * when the lifecycle pauses or the effect is disposed.
 */
package com.taltezo.animetrack.ui.update

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/**
 * UpdateDialog 中 onPauseOrDispose 的结果: 暂停或销毁时不做任何操作.
 */
class PauseOrDisposeEffect(
    private val scope: LifecycleResumePauseEffectScope
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
    }
}
