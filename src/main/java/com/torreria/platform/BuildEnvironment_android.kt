package com.torreria.platform

import android.content.pm.ApplicationInfo
import com.torreria.data.local.appContext
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO

/**
 * Reads the debuggable flag of the installed app, not a compile-time constant.
 */
actual fun isDebugBuild(): Boolean =
    (appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

/**
 * Debug builds target a local network host over plain HTTP; release builds use the HTTPS API.
 */
actual fun getApiBaseUrl(): String =
    if (isDebugBuild()) {
        "http://192.168.1.10:8080/api"
    } else {
        "https://api.citycatalog.example/api"
    }

/**
 * Null on Android, so no web client header value is supplied.
 */
actual val webClientHeaderValue: String? = null

actual fun createPlatformHttpClient(): HttpClient = HttpClient(CIO)
