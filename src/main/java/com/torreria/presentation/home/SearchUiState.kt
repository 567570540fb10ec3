/*
 * Holds an immutable snapshot of the search screen, combining the query and its results with a
 * location picker's cities, neighborhoods, selections and progress flags.
 */
package com.torreria.presentation.home

import com.torreria.business.BusinessEntity
import com.torreria.domain.model.CityDto
import com.torreria.domain.model.NeighborhoodDto
import com.torreria.domain.model.UpdateLocationResponse

/**
 * Location loading, saving and errors sit in their own fields, apart from the search's isLoading
 * and error. Selected city, neighborhood and location all start null.
 */
data class SearchUiState(
    val query: String = "",
    val results: List<BusinessEntity> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val location: UpdateLocationResponse? = null,
    val isLocationDialogVisible: Boolean = false,
    val cities: List<CityDto> = emptyList(),
    val neighborhoods: List<NeighborhoodDto> = emptyList(),
    val neighborhoodQuery: String = "",
    val selectedCity: CityDto? = null,
    val selectedNeighborhood: NeighborhoodDto? = null,
    val isLocationLoading: Boolean = false,
    val isLocationSaving: Boolean = false,
    val locationError: String? = null
)
