package com.torreria.presentation.profile

import androidx.compose.runtime.MutableState
import com.torreria.data.remote.ApiCall
import com.torreria.domain.model.NetworkResult

/**
 * Sends the selected city, neighborhood and name to the server, then clears isLoading on either
 * outcome; it never sets isLoading to true, so the caller must do that first.
 */
suspend fun updateProfileLocation(
    token: String,
    viewModel: ProfileViewModel,
    selectedCityId: MutableState<Long>,
    selectedNeighborhoodId: MutableState<Long>,
    name: MutableState<String>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
) {
    when (
        val result = ApiCall.updateLocation(
            selectedCityId.value,
            selectedNeighborhoodId.value,
            name.value,
            token,
        )
    ) {
        is NetworkResult.Success -> {
            isLoading.value = false
            // The response is persisted through the view model, which launches its own coroutine,
            // so this returns before the save finishes.
            viewModel.saveLocation(result.data)
        }
        is NetworkResult.Error -> {
            isLoading.value = false
            errorMessage.value = result.message
        }
    }
}
