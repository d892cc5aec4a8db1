package com.taltezo.animetrack.data.network

// 请求体类
data class RegistrationIdRequest(val registrationId: String)
