/*
 * Drives the phone sign-in flow and exposes it as one read-only state stream. sendOtp moves the
 * flow to the Otp step. verifyOtp then either moves it to the Location step or saves the session
 * straight away. completeLocation saves the session with the token kept in the Location step.
 */
package com.torreria.presentation.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.torreria.data.local.SessionRepository
import com.torreria.di.AppContainer
import com.torreria.domain.model.NetworkResult
import com.torreria.domain.model.UpdateLocationResponse
import com.torreria.domain.repository.TorreriaRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthViewModel(
    private val repository: TorreriaRepository = AppContainer.repository,
    private val session: SessionRepository = AppContainer.session,
) : ViewModel() {
    private val _state = MutableStateFlow(AuthUiState())
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    fun sendOtp(phone: String) {
        // The trimmed number is what gets validated, sent and stored.
        val normalized = phone.trim()
        val validationError = when {
            normalized.isBlank() -> "لطفاً شماره موبایل خود را وارد کنید."
            // Only length and prefix are checked, so "09123456789" passes and "0912345678" fails.
            normalized.length != 11 || !normalized.startsWith("09") -> "شماره موبایل باید ۱۱ رقم باشد و با 09 شروع شود."
            else -> null
        }
        // Invalid input sets only the error, and no request is made.
        if (validationError != null) {
            _state.update { it.copy(error = validationError) }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            // On success the whole state is rebuilt, so isLoading and error return to defaults;
            // otpVersion grows by one, so a second successful send gives 2.
            when (val result = repository.sendOtp(normalized)) {
                is NetworkResult.Success -> _state.value = AuthUiState(
                    step = AuthStep.Otp(phone = normalized),
                    phoneNumber = normalized,
                    otpVersion = _state.value.otpVersion + 1,
                )
                is NetworkResult.Error -> _state.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }

    fun verifyOtp(phone: String, code: String) {
        // The code must be exactly four characters, and nothing else about it is checked.
        if (code.length != 4) {
            _state.update { it.copy(error = "لطفاً کد تایید را به طور کامل وارد کنید.") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            when (val result = repository.verifyOtp(phone, code)) {
                is NetworkResult.Success -> {
                    val auth = result.data
                    // Without a location the state is rebuilt at the Location step, carrying
                    // userId and token.
                    if (auth.location == null) {
                        _state.value = AuthUiState(step = AuthStep.Location(userId = auth.userId, token = auth.token))
                    } else {
                        // When a location exists, the session is saved and the UI state is left
                        // unchanged.
                        session.save(token = auth.token, userId = auth.userId, location = auth.location)
                    }
                }
                is NetworkResult.Error -> _state.update { it.copy(isLoading = false, error = result.message) }
            }
        }
    }

    fun clearError() = _state.update { it.copy(error = null) }

    /**
     * Going back keeps phoneNumber and otpVersion.
     */
    fun editPhoneNumber() {
        _state.update { it.copy(step = AuthStep.Phone, isLoading = false, error = null) }
    }

    fun completeLocation(location: UpdateLocationResponse) {
        // This acts only in the Location step, since the token and userId come from it.
        val current = _state.value.step as? AuthStep.Location ?: return
        viewModelScope.launch {
            session.save(token = current.token, userId = current.userId, location = location)
        }
    }
}
