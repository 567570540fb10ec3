/*
 * Wraps TokenManager for callers that need session values. It re-exposes the token and location
 * flows and turns their current values into required ones. Save, location update and clear calls
 * are forwarded unchanged.
 */
package com.torreria.data.local

import com.torreria.domain.model.UpdateLocationResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class SessionRepository internal constructor(private val tokenManager: TokenManager) {
    val token: Flow<String?> = tokenManager.tokenFlow
    val location: Flow<UpdateLocationResponse?> = tokenManager.locationFlow

    /**
     * Reads only the current value through first(), and throws IllegalArgumentException when no
     * token is stored, for example after clear().
     */
    suspend fun requireToken(): String =
        requireNotNull(token.first()) { "نشست کاربر در دسترس نیست" }

    suspend fun requireLocation(): UpdateLocationResponse =
        requireNotNull(location.first()) { "موقعیت کاربر در دسترس نیست" }

    suspend fun updateLocation(value: UpdateLocationResponse) {
        tokenManager.updateSession(value)
    }

    suspend fun save(token: String, userId: Long, location: UpdateLocationResponse) {
        tokenManager.saveSession(token, userId, location)
    }

    suspend fun clear() = tokenManager.clearSession()
}
