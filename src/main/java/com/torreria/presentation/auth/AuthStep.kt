/*
 * The sign-in steps: phone entry, code entry for that phone, then location setup for a signed-in
 * user.
 */
package com.torreria.presentation.auth

sealed interface AuthStep {
    data object Phone : AuthStep

    data class Otp(val phone: String) : AuthStep

    data class Location(val userId: Long, val token: String) : AuthStep
}
