/*
 * Keeps one shared repository and one session store for the app; each is built on first read and
 * then reused, since Kotlin's lazy runs its initializer only once by default.
 */
package com.torreria.di

import com.torreria.data.local.GlobalTokenManager
import com.torreria.data.local.SessionRepository
import com.torreria.data.repository.DefaultTorreriaRepository
import com.torreria.domain.repository.TorreriaRepository

object AppContainer {
    val repository: TorreriaRepository by lazy { DefaultTorreriaRepository() }
    val session: SessionRepository by lazy { SessionRepository(GlobalTokenManager.getInstance()) }
}
