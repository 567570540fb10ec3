/*
 * Persists the chosen ThemeMode in a key-value store and exposes it as a StateFlow that UI can
 * collect. The store and the flow are each created lazily on first use.
 */
package com.torreria.theme

import com.torreria.data.local.KeyValueStore
import com.torreria.data.local.createKeyValueStore

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object ThemePreference {
    private val store: KeyValueStore by lazy { createKeyValueStore() }

    private const val THEME_MODE_KEY = "theme_mode"

    private val mutableMode: MutableStateFlow<ThemeMode> by lazy {
        val saved = store.getString(THEME_MODE_KEY)
        val mode = try {
            // A missing key becomes an empty string, which valueOf rejects, so it falls back to
            // SYSTEM. An unknown or renamed constant name falls back the same way.
            ThemeMode.valueOf(saved.orEmpty())
        } catch (e: Throwable) {
            ThemeMode.SYSTEM
        }
        MutableStateFlow(mode)
    }
    val mode: StateFlow<ThemeMode> get() = mutableMode

    /**
     * Passing the current mode still rewrites the store. The StateFlow ignores equal values, so
     * collectors see no new emission.
     */
    fun setMode(mode: ThemeMode) {
        store.putString(THEME_MODE_KEY, mode.name)
        mutableMode.value = mode
    }
}
