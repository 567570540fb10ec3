/*
 * Re-queries the selected city's neighborhoods with a search string and writes either the returned
 * list or the error message into caller-owned state.
 */
package com.torreria.presentation.location

import androidx.compose.runtime.MutableState
import com.torreria.data.remote.ApiCall
import com.torreria.domain.model.CityDto
import com.torreria.domain.model.NeighborhoodDto
import com.torreria.domain.model.NetworkResult

/** Filters the neighborhoods of the selected city by [query]. */
internal suspend fun searchNeighborhoods(
    token: String,
    query: String,
    selectedCity: MutableState<CityDto?>,
    neighborhoods: MutableState<List<NeighborhoodDto>>,
    errorMessage: MutableState<String?>
) {
    // A city must already be selected; a null selection throws NullPointerException here, before
    // any request.
    val city = selectedCity.value!!

    // Passes query as a third argument and, unlike the city fetch, touches no loading flag.
    when (val result = ApiCall.getNeighborhoods(city.id, token, query)) {
        is NetworkResult.Success -> neighborhoods.value = result.data
        is NetworkResult.Error -> errorMessage.value = result.message
    }
}
