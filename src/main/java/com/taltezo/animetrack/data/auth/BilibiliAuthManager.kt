package com.taltezo.animetrack.data.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// DataStore 必须在单个文件顶层以扩展属性委托声明为单例
private val Context.bilibiliAuthDataStore: DataStore<Preferences> by preferencesDataStore(name = "bilibili_auth")
