/*
 * Names the three device platforms a push token can be registered for.
 */
package com.torreria.domain.repository

enum class PushPlatform {
    ANDROID, IOS, DESKTOP
}
