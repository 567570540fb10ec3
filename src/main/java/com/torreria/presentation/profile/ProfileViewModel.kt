/*
 * Mirrors the session repository's token and location into one observable state, and passes
 * location saves and logout through to the session. All this work runs in the view model's scope,
 * so it is cancelled when the view model is cleared.
 */
package com.torreria.presentation.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torreria.data.local.SessionRepository
import com.torreria.data.remote.ApiCall
import com.torreria.di.AppContainer
import com.torreria.domain.model.UpdateLocationResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val session: SessionRepository = AppContainer.session,
) : ViewModel() {

    private val _sessionState = MutableStateFlow(ProfileSessionState())
    val sessionState: StateFlow<ProfileSessionState> = _sessionState.asStateFlow()

    init {
        viewModelScope.launch {
            // combine emits only once both flows have produced a value, so until then the default
            // all-null state stays.
            combine(
                session.token,
                session.location,
            ) { token, location ->
                ProfileSessionState(
                    token = token,
                    location = location,
                )
            }.collect { state ->
                _sessionState.value = state
            }
        }
    }

    fun saveLocation(value: UpdateLocationResponse) = viewModelScope.launch {
        session.updateLocation(value)
    }

    /**
     * Server logout runs first; if it throws, the local session is not cleared.
     */
    fun logout() = viewModelScope.launch {
        ApiCall.logout()
        session.clear()
    }
}
