package com.torreria.platform

/**
 * Returns a new instance on each call.
 */
actual fun getPlatform(): Platform = AndroidPlatform()
