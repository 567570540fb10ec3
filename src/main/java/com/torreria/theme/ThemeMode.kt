/*
 * Three theme choices, which ThemePreference persists by constant name.
 */
package com.torreria.theme

enum class ThemeMode {
    SYSTEM, LIGHT, DARK
}
