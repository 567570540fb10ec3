/*
 * Serializable request body carrying a single slider interaction type.
 */
package com.torreria.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class RecordSliderInteractionRequest(
    val type: SliderInteractionType,
)
