package com.torreria.presentation.common

/**
 * State of the data backing a screen: loading, loaded or failed.
 */
sealed interface UiState<out T> {
    /**
     * The Nothing type argument plus covariant T lets Loading and Error stand in for any
     * UiState<T>.
     */
    data object Loading : UiState<Nothing>
    data class Success<T>(val data: T) : UiState<T>
    data class Error(val message: String) : UiState<Nothing>
}
