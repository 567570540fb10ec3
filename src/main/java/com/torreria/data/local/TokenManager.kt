/*
 * Keeps session data in memory as state flows, which are seeded from a KeyValueStore at
 * construction. Each change is written to the store before the matching flow is updated. Session
 * saves and clears touch the token, user id and location together. The push token and platform are
 * written by their own call, and clearSession does not remove them.
 */
package com.torreria.data.local

import com.torreria.domain.model.UpdateLocationResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Stores the JWT token, user id, location and push token in a key-value store
 * and exposes them as flows.
 */
class TokenManager(private val store: KeyValueStore) {
    companion object {
        private const val TOKEN_KEY = "jwt_token"
        private const val USER_ID_KEY = "user_id"
        private const val LOCATION_KEY = "location"
        private const val PUSH_TOKEN_KEY = "push_token"
        private const val PUSH_PLATFORM_KEY = "push_platform"
    }

    private val tokenState = MutableStateFlow(store.getString(TOKEN_KEY))
    /**
     * A stored user id that is not a valid Long reads as null instead of throwing.
     */
    private val userIdState = MutableStateFlow(store.getString(USER_ID_KEY)?.toLongOrNull())
    private val locationState = MutableStateFlow(
        store.getString(LOCATION_KEY)?.let {
            // Unreadable or mismatched JSON yields null, so a bad stored location looks like no
            // location rather than failing construction.
            runCatching { Json.decodeFromString<UpdateLocationResponse>(it) }.getOrNull()
        }
    )
    private val pushTokenState = MutableStateFlow(readPushToken())

    val tokenFlow: Flow<String?> = tokenState
    val userIdFlow: Flow<Long?> = userIdState
    val locationFlow: Flow<UpdateLocationResponse?> = locationState
    val pushTokenFlow: Flow<Pair<String, String>?> = pushTokenState

    private fun readPushToken(): Pair<String, String>? {
        val token = store.getString(PUSH_TOKEN_KEY)
        val platform = store.getString(PUSH_PLATFORM_KEY)
        // Both keys must be present; if only one of them is stored, the push token reads as null.
        return if (token != null && platform != null) token to platform else null
    }

    suspend fun saveSession(token: String, userId: Long, location: UpdateLocationResponse) {
        // Encoding runs before any write, so a serialization failure leaves both the store and the
        // flows untouched.
        val encoded = Json.encodeToString(location)
        store.putString(TOKEN_KEY, token)
        store.putString(USER_ID_KEY, userId.toString())
        store.putString(LOCATION_KEY, encoded)
        tokenState.value = token
        userIdState.value = userId
        locationState.value = location
    }

    suspend fun updateSession(location: UpdateLocationResponse) {
        val encoded = Json.encodeToString(location)
        store.putString(LOCATION_KEY, encoded)
        locationState.value = location
    }

    suspend fun savePushToken(token: String, platform: String) {
        store.putString(PUSH_TOKEN_KEY, token)
        store.putString(PUSH_PLATFORM_KEY, platform)
        pushTokenState.value = token to platform
    }

    suspend fun clearSession() {
        store.remove(TOKEN_KEY)
        store.remove(USER_ID_KEY)
        store.remove(LOCATION_KEY)
        tokenState.value = null
        userIdState.value = null
        locationState.value = null
    }
}
