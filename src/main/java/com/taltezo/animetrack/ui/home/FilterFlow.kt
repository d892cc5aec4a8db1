/*
 * Wraps a Boolean flow so its collectors receive only true values; each false is dropped.
 */
package com.taltezo.animetrack.ui.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 过滤 false，只将 true 转发给下游 */
public class FilterFlow(private val upstream: Flow<Boolean>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect starts a new upstream collection through its own FilterCollector.
        upstream.collect(FilterCollector(collector))
    }
}
