/*
 * Fixed brand colors for the light Material 3 scheme, grouped by role. Each base color sits next
 * to the on-color drawn over it, such as white text on the blue primary. Theme.kt feeds these into
 * lightColorScheme, while the dark scheme uses its own literals instead.
 */
package com.torreria.theme

import androidx.compose.ui.graphics.Color

internal val SocialPrimary = Color(0xFF2563EB)
internal val SocialOnPrimary = Color(0xFFFFFFFF)
internal val SocialPrimaryContainer = Color(0xFFEAF1FF)
internal val SocialOnPrimaryContainer = Color(0xFF163B7A)

internal val SocialSecondary = Color(0xFF7C3AED)
internal val SocialOnSecondary = Color(0xFFFFFFFF)
internal val SocialSecondaryContainer = Color(0xFFF1EAFE)
internal val SocialOnSecondaryContainer = Color(0xFF4C1D95)

internal val SocialTertiary = Color(0xFFDB2777)
internal val SocialOnTertiary = Color(0xFFFFFFFF)
internal val SocialTertiaryContainer = Color(0xFFFCE7F3)

internal val SocialBackground = Color(0xFFFAFAFA)
internal val SocialOnBackground = Color(0xFF15171A)

internal val SocialSurface = Color(0xFFFFFFFF)
internal val SocialOnSurface = Color(0xFF15171A)
internal val SocialSurfaceVariant = Color(0xFFF2F3F5)
internal val SocialOnSurfaceVariant = Color(0xFF667085)

internal val SocialOutline = Color(0xFFD9DDE3)
internal val SocialOutlineVariant = Color(0xFFE9EBEF)

/**
 * Only the light scheme reads this error red; dark mode uses a paler literal.
 */
internal val SocialError = Color(0xFFDC2626)
