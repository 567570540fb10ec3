/*
 * Holds the map screen's state in one StateFlow and loads businesses for the session's
 * neighborhood and an optional category. load stores the category, then refresh marks loading,
 * fetches with the session token and location, records an impression for each featured result and
 * publishes the list or the error message.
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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MapViewModel(
    private val repository: TorreriaRepository = AppContainer.repository,
    private val session: SessionRepository = AppContainer.session
) : ViewModel() {
    private val _state = MutableStateFlow(MapUiState())
    val state: StateFlow<MapUiState> = _state.asStateFlow()

    fun load(categoryId: Long?) {
        // The category must be stored first because refresh reads it from state rather than taking
        // it as an argument.
        _state.value = _state.value.copy(categoryId = categoryId)
        refresh()
    }

    fun refresh(): Job = viewModelScope.launch {
        _state.value = _state.value.copy(isLoading = true, error = null)
        val token = session.requireToken()
        val location = session.requireLocation()
        when (val result = repository.getBusinesses(
            token = token,
            neighborhoodId = location.neighborhoodId,
            categoryId = _state.value.categoryId
        )) {
            is NetworkResult.Success -> {
                // Each impression is launched as its own coroutine, so publishing the list does
                // not wait for those calls.
                result.data.filter { it.isFeatured }.forEach { featured ->
                    recordFeaturedImpression(featured.id)
                }
                _state.value = _state.value.copy(businesses = result.data, isLoading = false)
            }
            is NetworkResult.Error -> _state.value = _state.value.copy(
                isLoading = false,
                error = result.message
            )
        }
    }

    fun select(id: Long?) {
        // A null id, or an id not in the current list, clears the selection to null.
        _state.value = _state.value.copy(selectedBusiness = _state.value.businesses.firstOrNull { it.id == id })
    }

    fun replaceBusinesses(items: List<BusinessEntity>) {
        items.filter { it.isFeatured }.forEach { featured ->
            recordFeaturedImpression(featured.id)
        }
        _state.value = _state.value.copy(businesses = items)
    }

    fun updateBusiness(item: BusinessEntity) {
        // Removing by id then appending moves the updated item to the end, for example ids 1,2,3
        // updating 2 gives 1,3,2; an unknown id is simply added.
        _state.value = _state.value.copy(
            businesses = _state.value.businesses.filterNot { it.id == item.id } + item
        )
    }

    private fun recordFeaturedImpression(businessId: Long) {
        // Launched in viewModelScope, so pending impressions are cancelled when the ViewModel is
        // cleared.
        viewModelScope.launch {
            // Failures are swallowed; impression tracking is best-effort.
            runCatching {
                repository.recordBusinessInteraction(
                    token = session.requireToken(),
                    businessId = businessId,
                    type = BusinessInteractionType.FEATURED_IMPRESSION
                )
            }
        }
    }
}
