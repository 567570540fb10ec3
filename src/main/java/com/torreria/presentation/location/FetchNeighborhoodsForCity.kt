/*
 * Runs one neighborhood request for the given city and writes the outcome into Compose state
 * holders owned and observed by the caller.
 */
package com.torreria.presentation.location

import androidx.compose.runtime.MutableState
import com.torreria.data.remote.ApiCall
import com.torreria.domain.model.CityDto
import com.torreria.domain.model.NeighborhoodDto
import com.torreria.domain.model.NetworkResult

/** Loads every neighborhood of [city] into [neighborhoods], toggling [isLoading] around the request. */
internal suspend fun fetchNeighborhoodsForCity(
    city: CityDto,
    token: String,
    isLoading: MutableState<Boolean>,
    neighborhoods: MutableState<List<NeighborhoodDto>>,
    errorMessage: MutableState<String?>
) {
    // Set before the suspending call so observers can show progress while the request is in
    // flight.
    isLoading.value = true
    // Success replaces the whole list; Error only sets the message and leaves the previous list as
    // it was.
    when (val result = ApiCall.getNeighborhoods(city.id, token)) {
        is NetworkResult.Success -> neighborhoods.value = result.data
        is NetworkResult.Error -> errorMessage.value = result.message
    }
    isLoading.value = false
}
