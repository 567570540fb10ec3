/*
 * Immutable snapshot of the session token and saved location, both null until known.
 */
package com.torreria.presentation.profile

import com.torreria.domain.model.UpdateLocationResponse

data class ProfileSessionState(
    val token: String? = null,
    val location: UpdateLocationResponse? = null,
)
