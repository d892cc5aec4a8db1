/*
 * Disposable effect result that, when disposed, shows the system bars again and sets the activity
 * back to portrait; each step is skipped if its target is null.
 */
package com.taltezo.animetrack.ui.player

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class InsetsRestoreEffect(
    private val insetsController: WindowInsetsControllerCompat?,
    private val activity: Activity?
) : DisposableEffectResult {
    override fun dispose() {
        insetsController?.show(WindowInsetsCompat.Type.systemBars())
        // Always portrait, whatever orientation was active before.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
