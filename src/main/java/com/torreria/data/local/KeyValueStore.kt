package com.torreria.data.local

import android.content.Context

/**
 * The application context, set by TorreriaApplication when the process starts.
 */
lateinit var appContext: Context

/**
 * String settings kept in the app's SharedPreferences file [name].
 */
class KeyValueStore(private val name: String) {
    private val preferences get() = appContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}

fun createKeyValueStore(): KeyValueStore = KeyValueStore("torreria")
