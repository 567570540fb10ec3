/*
 * Serializable record of a city and neighborhood, each as an ID and name, plus a contact name and
 * phone number.
 */
package com.torreria.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class UpdateLocationResponse(
    val cityId: Long,
    val city: String,
    val neighborhoodId: Long,
    val neighborhood: String,
    val name: String,
    val phoneNumber: String,
)
