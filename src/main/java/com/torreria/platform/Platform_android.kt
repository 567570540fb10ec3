/*
 * Supplies the Android Platform implementation, a new instance per call.
 */
package com.torreria.platform

fun getPlatform(): Platform = AndroidPlatform()
