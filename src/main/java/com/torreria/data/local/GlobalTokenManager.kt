package com.torreria.data.local

/**
 * Holds the app's one TokenManager, so every screen sees the same session.
 */
object GlobalTokenManager {
    private val tokenManager by lazy { TokenManager(createKeyValueStore()) }

    fun getInstance(): TokenManager = tokenManager
}
