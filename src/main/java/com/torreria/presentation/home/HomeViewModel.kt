/*
 * Loads and holds the home screen state. refresh fetches categories, recent and featured
 * businesses, and sliders at the same time using the session token and location, then replaces the
 * whole state in one write. Impression and click tracking run in the background and discard any
 * failure. Opening a slider business passes the loaded entity to a callback, or writes the error
 * into the state. All work runs in viewModelScope, so it is cancelled when the ViewModel is
 * cleared.
 */
package com.torreria.presentation.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torreria.business.BusinessEntity
import com.torreria.business.BusinessInteractionType
import com.torreria.data.local.SessionRepository
import com.torreria.di.AppContainer
import com.torreria.domain.model.NetworkResult
import com.torreria.domain.model.SliderInteractionType
import com.torreria.domain.repository.TorreriaRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(
    private val repository: TorreriaRepository = AppContainer.repository,
    private val session: SessionRepository = AppContainer.session,
) : ViewModel() {

    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    /**
     * Loading starts as soon as the ViewModel is created, with no call needed from the screen.
     */
    init { refresh() }

    fun refresh() {
        viewModelScope.launch {
            // Clears the previous error but keeps the old lists visible while the new requests
            // run.
            _state.value = _state.value.copy(isLoading = true, error = null)
            val token = session.requireToken()
            val location = session.requireLocation()

            // The four requests start together as children of this coroutine, so the awaits below
            // take about as long as the slowest call.
            val categoriesDeferred = async { repository.getCategories(token) }
            val recentDeferred = async { repository.getRecentBusinesses(token) }
            val featuredDeferred = async { repository.getFeaturedBusinesses(token) }
            val slidersDeferred = async { repository.getHomeSliders(token, location.cityId, location.neighborhoodId) }

            val categoriesResult = categoriesDeferred.await()
            val recentResult = recentDeferred.await()
            val featuredResult = featuredDeferred.await()
            val slidersResult = slidersDeferred.await()

            // A failed request gives an empty list rather than keeping old data. For example, if
            // only the featured request fails, the featured list becomes empty and its message
            // becomes the error, while the other sections still fill.
            val categories = (categoriesResult as? NetworkResult.Success)?.data.orEmpty()
            val recent = (recentResult as? NetworkResult.Success)?.data.orEmpty()
            val featured = (featuredResult as? NetworkResult.Success)?.data.orEmpty()
            val sliders = (slidersResult as? NetworkResult.Success)?.data.orEmpty()

            // The first failing request, in request order, supplies the shown error.
            val error = (categoriesResult as? NetworkResult.Error)?.message
                ?: (recentResult as? NetworkResult.Error)?.message
                ?: (featuredResult as? NetworkResult.Error)?.message
                ?: (slidersResult as? NetworkResult.Error)?.message

            // Builds a new state by position instead of copying, so every field is replaced and
            // isLoading returns to false. The argument order must match the HomeUiState
            // constructor.
            _state.value = HomeUiState(categories, recent, featured, sliders, false, error)
        }
    }

    fun recordFeaturedImpression(businessId: Long) {
        viewModelScope.launch {
            // Any exception, including one from requireToken, is dropped, so tracking never shows
            // an error to the user.
            runCatching {
                val token = session.requireToken()
                repository.recordBusinessInteraction(token, businessId, BusinessInteractionType.FEATURED_IMPRESSION)
            }
        }
    }

    fun openSliderBusiness(businessId: Long, onSuccess: (BusinessEntity) -> Unit) {
        viewModelScope.launch {
            val token = session.requireToken()
            // On an error, only the error field changes and the loaded lists stay as they were.
            // The callback runs only on success.
            when (val result = repository.getBusiness(token, businessId)) {
                is NetworkResult.Success -> onSuccess(result.data)
                is NetworkResult.Error -> _state.value = _state.value.copy(error = result.message)
            }
        }
    }

    fun recordSliderImpression(sliderId: Long) {
        recordSliderInteraction(sliderId, SliderInteractionType.IMPRESSION)
    }

    fun recordSliderClick(sliderId: Long) {
        recordSliderInteraction(sliderId, SliderInteractionType.CLICK)
    }

    /**
     * Shared by impressions and clicks, so both use the same token lookup and the same silent
     * failure handling.
     */
    private fun recordSliderInteraction(sliderId: Long, type: SliderInteractionType) {
        viewModelScope.launch {
            runCatching {
                val token = session.requireToken()
                repository.recordSliderInteraction(token, sliderId, type)
            }
        }
    }
}
