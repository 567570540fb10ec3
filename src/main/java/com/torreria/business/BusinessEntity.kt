/*
 * Holds one business listing as a kotlinx-serializable immutable record of contact details,
 * Instagram and in-app counts, map position, category, neighborhood and per-user flags.
 */
package com.torreria.business

import com.torreria.domain.model.CategoryEntity
import com.torreria.domain.model.NeighborhoodDto
import kotlinx.serialization.Serializable

/**
 * Since id, counts, flags and badges default to 0, false or empty, a record needs only its
 * descriptive fields and location.
 */
@Serializable
data class BusinessEntity(
    val id: Long = 0,
    val name: String,
    val phoneNumber: String,
    val address: String,
    val imageUrl: String,
    val instagramId: String,

    val instagramFollowersCount: Int = 0,
    val postsCount: Int = 0,
    val appFollowersCount: Int = 0,

    val category: CategoryEntity,
    val latitude: Double,
    val longitude: Double,

    val neighborhood: NeighborhoodDto,
    val isFollowing: Boolean = false,
    val isFeatured: Boolean = false,
    val badges: Set<BusinessBadge> = emptySet()
)
