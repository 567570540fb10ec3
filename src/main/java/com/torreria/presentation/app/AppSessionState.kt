/*
 * Session state: loading, then ready with a token and a location, either of which may be null.
 */
package com.torreria.presentation.app

import com.torreria.domain.model.UpdateLocationResponse

sealed interface AppSessionState {
    data object Loading : AppSessionState

    data class Ready(
        val token: String?,
        val location: UpdateLocationResponse?,
    ) : AppSessionState
}
