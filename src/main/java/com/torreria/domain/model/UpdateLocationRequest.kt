/*
 * Serializable request body pairing numeric city and neighborhood ids with a name.
 */
package com.torreria.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateLocationRequest(val cityId: Long, val neighborhoodId: Long, val name: String)
