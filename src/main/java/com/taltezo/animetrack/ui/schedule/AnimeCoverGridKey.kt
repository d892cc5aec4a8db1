/*
 * Turns a per-item key function into a per-index one by looking up that item.
 */
package com.taltezo.animetrack.ui.schedule

internal class AnimeCoverGridKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
): Function1<Int, Any?> {
    @JvmSynthetic
    override operator fun invoke(index: Int): Any? = key(items[index])
}
