/*
 * Holds the home screen's search and location-dialog state in one StateFlow of SearchUiState,
 * where each step replaces the state with a copy. Text search and neighborhood search each keep
 * one Job that the next call cancels, and a 300 ms delay means only the last keystroke in a burst
 * reaches the repository. The dialog flow starts with openLocationDialog, which loads cities and
 * neighborhoods in parallel. selectCity and searchNeighborhoods then replace the neighborhood
 * list, and saveLocation sends the chosen pair and writes the result to both session and state.
 * Each repository call first gets a token from session.requireToken.
 */
package com.torreria.presentation.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torreria.business.BusinessInteractionType
import com.torreria.data.local.SessionRepository
import com.torreria.di.AppContainer
import com.torreria.domain.model.CityDto
import com.torreria.domain.model.NeighborhoodDto
import com.torreria.domain.model.NetworkResult
import com.torreria.domain.model.UpdateLocationResponse
import com.torreria.domain.repository.TorreriaRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class SearchViewModel(
    private val repository: TorreriaRepository = AppContainer.repository,
    private val session: SessionRepository = AppContainer.session,
) : ViewModel() {
    private val _state = MutableStateFlow(SearchUiState())
    val state: StateFlow<SearchUiState> = _state.asStateFlow()
    /**
     * Shared by selectCity and searchNeighborhoods. A non-null value after openLocationDialog
     * reset it to null tells that dialog load its neighborhood list is no longer current.
     */
    private var neighborhoodSearchJob: Job? = null

    private var searchJob: Job? = null

    init {
        viewModelScope.launch {
            // Keeps state.location in step with the session, so a location saved elsewhere also
            // reaches this screen.
            session.location.collectLatest { location ->
                _state.value = _state.value.copy(location = location)
            }
        }
    }

    fun search(query: String) {
        _state.value = _state.value.copy(query = query, error = null)
        searchJob?.cancel()
        // The cancel above runs before this check, so a pending search cannot refill results after
        // the field is cleared. A query of "  " is stored as "".
        if (query.isBlank()) {
            _state.value = _state.value.copy(query = "", isLoading = false, results = emptyList(), error = null)
            return
        }

        searchJob = viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            // Debounce keystrokes before hitting the network
            delay(300)
            // The delay is where a newer keystroke's cancel takes effect, so a query replaced
            // within 300 ms never requests a token or calls the network.
            val token = session.requireToken()
            when (val result = repository.search(token, query)) {
                is NetworkResult.Success -> _state.value = _state.value.copy(
                    isLoading = false,
                    results = result.data,
                )
                is NetworkResult.Error -> _state.value = _state.value.copy(
                    isLoading = false,
                    results = emptyList(),
                    error = result.message,
                )
            }
        }
    }

    fun retry() {
        // Re-runs the stored query. A blank stored query only clears the results.
        search(_state.value.query)
    }

    fun recordFeaturedImpression(businessId: Long) {
        viewModelScope.launch {
            // Any failure, including one from requireToken, is swallowed, and the outcome never
            // touches the UI state.
            runCatching {
                val token = session.requireToken()
                repository.recordBusinessInteraction(token, businessId, BusinessInteractionType.FEATURED_IMPRESSION)
            }
        }
    }

    fun openLocationDialog() {
        // Without a known location the dialog does not open.
        val currentLocation = _state.value.location ?: return
        // A search left over from an earlier opening must not answer into this one.
        neighborhoodSearchJob?.cancel()
        neighborhoodSearchJob = null
        _state.value = _state.value.copy(
            isLocationDialogVisible = true,
            isLocationLoading = true,
            locationError = null,
            selectedCity = CityDto(currentLocation.cityId, currentLocation.city),
            selectedNeighborhood = NeighborhoodDto(currentLocation.neighborhoodId, currentLocation.neighborhood),
            neighborhoodQuery = currentLocation.neighborhood,
        )
        viewModelScope.launch {
            val token = session.requireToken()
            // Both requests run at once. Both are awaited before the single state write below.
            val citiesResult = async { repository.getCities(token) }
            val neighborhoodsResult = async { repository.getNeighborhoods(currentLocation.cityId, token) }
            val cities = citiesResult.await()
            val neighborhoods = neighborhoodsResult.await()
            // A city picked or a search typed meanwhile has its own request, whose list is the one
            // that applies.
            val superseded = neighborhoodSearchJob != null
            // Loading stays on while a newer neighborhood request is still running. A cities error
            // takes precedence over a neighborhoods error. For example, if cities succeed and
            // neighborhoods fail with "x", then locationError is "x" and the list is empty.
            _state.value = _state.value.copy(
                isLocationLoading = neighborhoodSearchJob?.isActive == true,
                cities = (cities as? NetworkResult.Success)?.data.orEmpty(),
                neighborhoods = if (superseded) _state.value.neighborhoods
                else (neighborhoods as? NetworkResult.Success)?.data.orEmpty(),
                locationError = (cities as? NetworkResult.Error)?.message
                    ?: (neighborhoods as? NetworkResult.Error)?.message,
            )
        }
    }

    fun closeLocationDialog() {
        // The dialog cannot be dismissed while a save is in flight.
        if (_state.value.isLocationSaving) return
        _state.value = _state.value.copy(isLocationDialogVisible = false)
    }

    fun selectCity(city: CityDto) {
        _state.value = _state.value.copy(
            selectedCity = city,
            selectedNeighborhood = null,
            neighborhoods = emptyList(),
            neighborhoodQuery = "",
            isLocationLoading = true,
            locationError = null,
        )
        // Cancels the previous city's load and any search still in its debounce, so neither can
        // overwrite this city's neighborhoods.
        neighborhoodSearchJob?.cancel()
        // The result replaces neighborhoods and clears the loading flag. An error keeps the
        // emptied list set above.
        neighborhoodSearchJob = viewModelScope.launch {
            val token = session.requireToken()
            when (val result = repository.getNeighborhoods(city.id, token)) {
                is NetworkResult.Success -> _state.value = _state.value.copy(
                    isLocationLoading = false,
                    neighborhoods = result.data,
                )
                is NetworkResult.Error -> _state.value = _state.value.copy(
                    isLocationLoading = false,
                    locationError = result.message,
                )
            }
        }
    }

    /**
     * Starts no request. It only fills the search text with the chosen name.
     */
    fun selectNeighborhood(neighborhood: NeighborhoodDto) {
        _state.value = _state.value.copy(
            selectedNeighborhood = neighborhood,
            neighborhoodQuery = neighborhood.name,
            locationError = null,
        )
    }

    fun searchNeighborhoods(query: String) {
        // Typing before any city is chosen is ignored.
        val cityId = _state.value.selectedCity?.id ?: return
        // Clearing the selection makes saveLocation return early until a neighborhood is picked
        // again.
        _state.value = _state.value.copy(
            neighborhoodQuery = query,
            selectedNeighborhood = null,
        )
        neighborhoodSearchJob?.cancel()
        // The loading flag is not raised here, but it is cleared when the request finishes. The
        // same 300 ms debounce as search applies.
        neighborhoodSearchJob = viewModelScope.launch {
            // Debounce keystrokes before hitting the network
            delay(300)
            val token = session.requireToken()
            // Passes the typed text as a filter; picking another city cancels this job.
            when (val result = repository.getNeighborhoods(cityId, token, query)) {
                is NetworkResult.Success -> _state.value = _state.value.copy(
                    isLocationLoading = false,
                    neighborhoods = result.data,
                )
                is NetworkResult.Error -> _state.value = _state.value.copy(
                    isLocationLoading = false,
                    locationError = result.message,
                )
            }
        }
    }

    fun retryLocationAction() {
        // Reloads the chosen city's neighborhoods. Without a selected city, the whole dialog load
        // is repeated.
        _state.value.selectedCity?.let {
            selectCity(it)
            return
        }
        openLocationDialog()
    }

    fun saveLocation(onSuccess: () -> Unit) {
        // Silently does nothing unless city, neighborhood and current location are all set. The
        // existing location name is sent unchanged.
        val selectedCity = _state.value.selectedCity ?: return
        val selectedNeighborhood = _state.value.selectedNeighborhood ?: return
        val currentLocation = _state.value.location ?: return
        viewModelScope.launch {
            _state.value = _state.value.copy(isLocationSaving = true, locationError = null)
            val token = session.requireToken()
            when (
                val result = repository.updateLocation(
                    selectedCity.id,
                    selectedNeighborhood.id,
                    currentLocation.name,
                    token,
                )
            ) {
                is NetworkResult.Success -> {
                    // Writes to the session first; the collector in init will then deliver the
                    // same location a second time.
                    session.updateLocation(result.data)
                    _state.value = _state.value.copy(
                        location = result.data,
                        isLocationSaving = false,
                        isLocationDialogVisible = false,
                    )
                    // Runs only on success, after the dialog is already hidden. On error the
                    // dialog stays open with the message.
                    onSuccess()
                }
                is NetworkResult.Error -> _state.value = _state.value.copy(
                    isLocationSaving = false,
                    locationError = result.message,
                )
            }
        }
    }
}
