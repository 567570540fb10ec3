/*
 * Sends the chosen city id, neighborhood id and name to the server, then routes the outcome either
 * to the success callback or to the error message state.
 */
package com.torreria.presentation.location

import androidx.compose.runtime.MutableState
import com.torreria.data.remote.ApiCall
import com.torreria.domain.model.CityDto
import com.torreria.domain.model.NeighborhoodDto
import com.torreria.domain.model.NetworkResult
import com.torreria.domain.model.UpdateLocationResponse

/** Saves the selected city, neighborhood and name, then reports the response to [onSuccess]. */
internal suspend fun updateLocation(
    token: String,
    onSuccess: (UpdateLocationResponse) -> Unit,
    selectedCity: MutableState<CityDto?>,
    selectedNeighborhood: MutableState<NeighborhoodDto?>,
    name: MutableState<String>,
    isSaving: MutableState<Boolean>,
    errorMessage: MutableState<String?>
) {
    // Both selections must be non-null; otherwise a NullPointerException is thrown before the
    // request and isSaving is left unchanged.
    val city = selectedCity.value!!

    val neighborhood = selectedNeighborhood.value!!

    when (val result = ApiCall.updateLocation(city.id, neighborhood.id, name.value, token)) {
        is NetworkResult.Success -> {
            // This function only clears isSaving and never sets it; clearing it before onSuccess
            // means the callback already sees it false.
            isSaving.value = false
            onSuccess(result.data)
        }
        is NetworkResult.Error -> {
            isSaving.value = false
            errorMessage.value = result.message
        }
    }
}
