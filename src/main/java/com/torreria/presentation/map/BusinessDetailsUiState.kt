/*
 * Holds the loading flag and optional error message for business actions.
 */
package com.torreria.presentation.map

data class BusinessDetailsUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
)
