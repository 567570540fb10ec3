/*
 * Serializable payload naming one business interaction's type.
 */
package com.torreria.business

import kotlinx.serialization.Serializable

@Serializable
data class RecordBusinessInteractionRequest(
    val type: BusinessInteractionType,
)
