package com.taltezo.animetrack.data.network

// 请求数据类
data class RemoveSubscribeRequest(val animeId: String)
