/*
 * Serializable city record whose two fields have no defaults, so decoding fails if either key is
 * absent.
 */
package com.torreria.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class CityDto(
    val id: Long,
    val name: String
)
