/*
 * Sends the chosen city, neighborhood and name with the token to the location endpoint. On success
 * the view model stores the returned data; on error the message is reported. Both outcomes clear
 * loading.
 */
package com.torreria.presentation.profile

import com.torreria.data.remote.ApiCall
import com.torreria.domain.model.NetworkResult

suspend fun saveProfile(
    token: String,
    viewModel: ProfileViewModel,
    selectedCityId: () -> Long,
    selectedNeighborhoodId: () -> Long,
    name: () -> String,
    isLoading: (Boolean) -> Unit,
    errorMessage: (String?) -> Unit,
) {
    // The three lambdas are each read once, at the moment of the call.
    when (
        val result = ApiCall.updateLocation(
            selectedCityId(),
            selectedNeighborhoodId(),
            name(),
            token,
        )
    ) {
        is NetworkResult.Success -> {
            isLoading(false)
            viewModel.saveLocation(result.data)
        }
        is NetworkResult.Error -> {
            isLoading(false)
            errorMessage(result.message)
        }
    }
}
