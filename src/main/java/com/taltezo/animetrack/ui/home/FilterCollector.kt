package com.taltezo.animetrack.ui.home

import kotlinx.coroutines.flow.FlowCollector

/** 过滤 false，只将 true 转发给下游 */
public class FilterCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Boolean> {
    /**
     * false is dropped, so downstream may receive nothing at all.
     */
    override suspend fun emit(value: Boolean) {
        if (value) downstream.emit(true)  // 只有 true 才传递
    }
}
