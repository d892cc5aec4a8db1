/*
 * Maps a grid position to the content type of the item at that index.
 */
package com.taltezo.animetrack.ui.schedule

internal class AnimeCoverGridContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
): Function1<Int, Any?> {
    @JvmSynthetic
    override operator fun invoke(it: Int): Any? = contentType(items[it])
}
