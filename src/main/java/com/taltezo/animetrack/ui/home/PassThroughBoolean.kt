/*
 * A suspend function that returns the given Boolean unchanged.
 */
package com.taltezo.animetrack.ui.home

private suspend fun passThroughBoolean(value: Boolean): Boolean = value
