/*
 * Runs follow, unfollow and interaction-recording requests for a business on the view model's
 * scope, and exposes progress and errors through a read-only state flow. To change following, it
 * sets loading, calls the repository with the session token, and then on success resets the state,
 * records a FOLLOW interaction only when following, and hands the returned business to the
 * caller's callback.
 */
package com.torreria.presentation.map

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torreria.business.BusinessEntity
import com.torreria.business.BusinessInteractionType
import com.torreria.data.local.SessionRepository
import com.torreria.di.AppContainer
import com.torreria.domain.model.NetworkResult
import com.torreria.domain.repository.TorreriaRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class BusinessDetailsViewModel(
    private val repository: TorreriaRepository = AppContainer.repository,
    private val session: SessionRepository = AppContainer.session,
) : ViewModel() {
    private val _state = MutableStateFlow(BusinessDetailsUiState())
    val state: StateFlow<BusinessDetailsUiState> = _state.asStateFlow()

    fun recordInteraction(
        businessId: Long,
        type: BusinessInteractionType,
    ) {
        viewModelScope.launch {
            // Any exception from requireToken or the repository call is discarded, so recording is
            // fire-and-forget and never touches the state.
            runCatching {
                session.requireToken().let { repository.recordBusinessInteraction(it, businessId, type) }
            }
        }
    }

    fun changeFollowing(
        business: BusinessEntity,
        follow: Boolean,
        onSuccess: (BusinessEntity) -> Unit,
    ): Job = viewModelScope.launch {
        _state.update { it.copy(isLoading = true, error = null) }
        val token = session.requireToken()
        val result = if (follow) {
            repository.followBusiness(token, business.id)
        } else {
            repository.unfollowBusiness(token, business.id)
        }
        when (result) {
            is NetworkResult.Success -> {
                // A fresh default clears both isLoading and any error in one write.
                _state.value = BusinessDetailsUiState()
                // Unfollowing records nothing. The recording launches its own coroutine, so it
                // runs independently of onSuccess.
                if (follow) recordInteraction(business.id, BusinessInteractionType.FOLLOW)
                onSuccess(result.data)
            }
            is NetworkResult.Error -> _state.update { it.copy(isLoading = false, error = result.message) }
        }
    }
}
