package com.torreria.domain.model

/**
 * Outcome of a backend call: its data, or the message to show.
 */
sealed interface NetworkResult<out T> {
    data class Success<T>(val data: T) : NetworkResult<T>
    data class Error(val message: String) : NetworkResult<Nothing>
}
