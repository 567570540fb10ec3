/*
 * Immutable snapshot of the map screen: the loaded businesses, an optional selection and category
 * id, a loading flag and an error message.
 */
package com.torreria.presentation.map

import com.torreria.business.BusinessEntity

data class MapUiState(
    val businesses: List<BusinessEntity> = emptyList(),
    val selectedBusiness: BusinessEntity? = null,
    val categoryId: Long? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
)
