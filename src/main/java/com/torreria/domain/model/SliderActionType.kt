/*
 * Serializable enum of four slider action kinds; kotlinx encodes each by its constant name.
 */
package com.torreria.domain.model

import kotlinx.serialization.Serializable

@Serializable
enum class SliderActionType {
    NONE,
    BUSINESS,
    CATEGORY,
    EXTERNAL,
}
