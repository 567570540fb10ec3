/*
 * Serializable enum of the two slider interaction kinds recorded: impression and click.
 */
package com.torreria.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class SliderInteractionType {
    IMPRESSION,
    CLICK,
}
