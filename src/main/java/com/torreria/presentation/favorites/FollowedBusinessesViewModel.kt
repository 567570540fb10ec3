/*
 * Holds the list of businesses the session user follows as a UI state, which stays Loading until
 * refresh runs and maps the network result to Success or Error; remove and update then edit that
 * list locally, with no network call.
 */
package com.torreria.presentation.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torreria.business.BusinessEntity
import com.torreria.data.local.SessionRepository
import com.torreria.di.AppContainer
import com.torreria.domain.model.NetworkResult
import com.torreria.domain.repository.TorreriaRepository
import com.torreria.presentation.common.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FollowedBusinessesViewModel(
    private val repository: TorreriaRepository = AppContainer.repository,
    private val session: SessionRepository = AppContainer.session,
) : ViewModel() {
    private val _state = MutableStateFlow<UiState<List<BusinessEntity>>>(UiState.Loading)
    val state: StateFlow<UiState<List<BusinessEntity>>> = _state.asStateFlow()

    fun refresh(): Job =
        viewModelScope.launch {
            // Set to Loading first, so a retry after an Error shows progress again.
            _state.value = UiState.Loading
            _state.value = when (val result = repository.getFollowedBusinesses(session.requireToken())) {
                is NetworkResult.Success -> UiState.Success(result.data)
                is NetworkResult.Error -> UiState.Error(result.message)
            }
        }

    fun remove(id: Long) {
        // Does nothing while Loading or Error; removing id 5 from ids [3,5,7] leaves [3,7].
        val data = (_state.value as? UiState.Success<List<BusinessEntity>>)?.data ?: return
        _state.value = UiState.Success(data.filter { it.id != id })
    }

    fun update(business: BusinessEntity) {
        // An unfollowed business leaves the list; a still-followed one is kept unchanged, even if
        // its other fields differ.
        if (!business.isFollowing) remove(business.id)
    }
}
