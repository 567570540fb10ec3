package com.torreria.platform

import android.content.pm.ApplicationInfo
import com.torreria.data.local.appContext
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO

/**
 * Reads the debuggable flag of the installed app, not a compile-time constant.
 */
fun isDebugBuild(): Boolean =
    (appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

/**
 * Debug builds target a local network host over plain HTTP; release builds use the HTTPS API.
 * The torreria.apiBaseUrl system property, when set, is read first and points at another backend.
 */
fun getApiBaseUrl(): String =
    System.getProperty("torreria.apiBaseUrl") ?: if (isDebugBuild()) {
        "http://192.168.1.10:8080/api"
    } else {
        "https://api.citycatalog.example/api"
    }

/**
 * Null on Android, so no web client header value is supplied.
 */
val webClientHeaderValue: String? = null

fun createPlatformHttpClient(): HttpClient = HttpClient(CIO)
