/*
 * Exposes a device name and an app version string to callers.
 */
package com.torreria.platform

interface Platform {
    val name: String
    val appVersion: String
}
