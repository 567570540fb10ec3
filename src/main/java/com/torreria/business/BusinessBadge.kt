package com.torreria.business

import kotlinx.serialization.Serializable

/**
 * Written by name; the declaration order is the order badges are shown in.
 */
@Serializable
enum class BusinessBadge {
    FEATURED,
    SALE,
    DISCOUNT,
}
