package com.torreria.platform.push

import com.torreria.data.local.GlobalTokenManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Hands the platform's push token to the TokenManager; App registers it with the backend once a
 * session exists.
 */
object PushTokenBridge {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun update(token: String, platform: String) {
        scope.launch { GlobalTokenManager.getInstance().savePushToken(token, platform) }
    }
}
