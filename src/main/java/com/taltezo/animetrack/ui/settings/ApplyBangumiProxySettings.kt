/*
 * Reads each stored setting once and hands RetrofitClient a reverse-proxy host and an HTTP proxy,
 * each null when its switch is off.
 */
package com.taltezo.animetrack.ui.settings

import com.taltezo.animetrack.data.network.RetrofitClient
import com.taltezo.animetrack.di.AppContainer
import java.net.InetSocketAddress
import java.net.Proxy
import kotlinx.coroutines.flow.first

/** Applies the stored Bangumi proxy settings (reverse-proxy host, HTTP proxy) to Bangumi's requests. */
suspend fun applyBangumiProxySettings() {
    val settings = AppContainer.settingsRepository
    val host = if (settings.bangumiProxyEnabledFlow.first()) settings.bangumiProxyHostFlow.first() else null
    val proxyHost = settings.httpProxyHostFlow.first().trim()
    val proxyPort = settings.httpProxyPortFlow.first()
    // The proxy also stays null for a blank host or a port of 0 or less; createUnresolved skips
    // any local DNS lookup.
    val proxy = if (settings.httpProxyEnabledFlow.first() && proxyHost.isNotEmpty() && proxyPort > 0) {
        Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyHost, proxyPort))
    } else {
        null
    }
    RetrofitClient.setBangumiProxy(host, proxy)
}
