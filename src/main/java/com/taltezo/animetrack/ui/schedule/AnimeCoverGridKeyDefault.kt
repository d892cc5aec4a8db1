/*
 * Default key function: ignores its argument and always returns null.
 */
package com.taltezo.animetrack.ui.schedule

internal object AnimeCoverGridKeyDefault: Function1<Any?, Nothing?> {
    @JvmSynthetic
    override operator fun invoke(it: Any?): Nothing? = null
}
