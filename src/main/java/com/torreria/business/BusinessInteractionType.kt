/*
 * Kinds of business interaction, serialized by constant name.
 */
package com.torreria.business

import kotlinx.serialization.Serializable

@Serializable
enum class BusinessInteractionType {
    FEATURED_IMPRESSION,
    FOLLOW,
    INSTAGRAM_CLICK,
}
