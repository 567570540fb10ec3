/*
 * Pairs a user ID and token with a location that may be null.
 */
package com.torreria.domain.model

data class VerifiedSession(
    val userId: Long,
    val token: String,
    val location: UpdateLocationResponse?,
)
