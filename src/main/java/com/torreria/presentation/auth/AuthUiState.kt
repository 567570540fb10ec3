/*
 * Immutable sign-in screen state, where otpVersion counts successful code sends starting from
 * zero.
 */
package com.torreria.presentation.auth

data class AuthUiState(
    val step: AuthStep = AuthStep.Phone,
    val phoneNumber: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val otpVersion: Int = 0,
)
