package com.torreria.domain.model

import kotlinx.serialization.Serializable

/**
 * A home slide. [target] is what its action opens: the business or category id, or the link of an
 * EXTERNAL slide.
 */
@Serializable
data class HomeSlider(
    val id: Long,
    val imageUrl: String,
    val actionType: SliderActionType = SliderActionType.NONE,
    val target: String? = null,
)
