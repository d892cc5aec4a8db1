/*
 * Adapts a lambda to a lifecycle Observer and passes each value straight through; equality and
 * hash follow the lambda, not the adapter instance.
 */
package com.taltezo.animetrack.ui.player

import androidx.lifecycle.Observer

internal class ObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) = function(value)

    // Adapters wrapping the same function are equal
    override fun equals(other: Any?): Boolean = other is ObserverAdapter && function == other.function

    override fun hashCode(): Int = function.hashCode()
}
