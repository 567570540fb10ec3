/*
 * Serializable neighbourhood with its numeric id and name.
 */
package com.torreria.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class NeighborhoodDto(
    val id: Long,
    val name: String
)
