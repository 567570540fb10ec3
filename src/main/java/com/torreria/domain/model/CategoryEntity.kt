/*
 * Serializable category tree where each node nests its own children; every field has a default, so
 * JSON missing any key still decodes.
 */
package com.torreria.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class CategoryEntity(
    val id: Long = 0,
    val name: String = "",
    val iconUrl: String? = null,
    val children: List<CategoryEntity> = ArrayList()
)
