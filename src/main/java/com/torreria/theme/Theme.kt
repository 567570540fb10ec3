/*
 * Builds the app's Material 3 theme from two fixed color schemes, one shape set and the shared
 * typography. LocalBusinessTheme picks the light or dark scheme from its flag and wraps the
 * content in MaterialTheme. Every composable inside then reads its colors, corner radii and text
 * styles from there. Nothing here observes ThemePreference, so the caller has to turn the chosen
 * mode into a Boolean.
 */
package com.torreria.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Surface container tiers step from white down to darker grays, lowest to highest, so layered
 * containers show a visible order. Roles not set here keep the lightColorScheme defaults.
 */
private val SocialColorScheme =
    lightColorScheme(
        primary = SocialPrimary,
        onPrimary = SocialOnPrimary,
        primaryContainer = SocialPrimaryContainer,
        onPrimaryContainer = SocialOnPrimaryContainer,

        secondary = SocialSecondary,
        onSecondary = SocialOnSecondary,
        secondaryContainer = SocialSecondaryContainer,
        onSecondaryContainer = SocialOnSecondaryContainer,

        tertiary = SocialTertiary,
        onTertiary = SocialOnTertiary,
        tertiaryContainer = SocialTertiaryContainer,

        background = SocialBackground,
        onBackground = SocialOnBackground,

        surface = SocialSurface,
        onSurface = SocialOnSurface,
        surfaceVariant = SocialSurfaceVariant,
        onSurfaceVariant = SocialOnSurfaceVariant,

        surfaceDim = Color(0xFFE3E5E8),
        surfaceBright = Color(0xFFFFFFFF),
        surfaceContainerLowest = Color(0xFFFFFFFF),
        surfaceContainerLow = Color(0xFFF7F7F8),
        surfaceContainer = Color(0xFFF2F3F5),
        surfaceContainerHigh = Color(0xFFEDEEF1),
        surfaceContainerHighest = Color(0xFFE7E9ED),

        outline = SocialOutline,
        outlineVariant = SocialOutlineVariant,

        error = SocialError
    )

/**
 * Written as literals rather than Colors.kt values. The surface container tiers are not set, so
 * they come from the darkColorScheme defaults.
 */
private val SocialDarkColorScheme =
    darkColorScheme(
        primary = Color(0xFF9DBBFF),
        onPrimary = Color(0xFF002F67),
        primaryContainer = Color(0xFF15477F),
        onPrimaryContainer = Color(0xFFD7E3FF),

        secondary = Color(0xFFD0BCFF),
        onSecondary = Color(0xFF381E72),
        secondaryContainer = Color(0xFF4F378B),
        onSecondaryContainer = Color(0xFFEADDFF),

        tertiary = Color(0xFFFFAFD2),
        onTertiary = Color(0xFF5E113A),
        tertiaryContainer = Color(0xFF7B294F),
        onTertiaryContainer = Color(0xFFFFD8E8),

        background = Color(0xFF111318),
        onBackground = Color(0xFFE2E2E9),

        surface = Color(0xFF181A20),
        onSurface = Color(0xFFE2E2E9),
        surfaceVariant = Color(0xFF282A31),
        onSurfaceVariant = Color(0xFFC5C6D0),

        outline = Color(0xFF8F909A),
        outlineVariant = Color(0xFF44464F),

        error = Color(0xFFFFB4AB)
    )

/**
 * Corner radii grow with the size token. large and extraLarge both round at 18dp, so components
 * using either token get identical corners.
 */
private val SocialShapes =
    Shapes(
        extraSmall = RoundedCornerShape(6.dp),
        small = RoundedCornerShape(10.dp),
        medium = RoundedCornerShape(14.dp),
        large = RoundedCornerShape(18.dp),
        extraLarge = RoundedCornerShape(18.dp)
    )

/**
 * The flag defaults to light, so a caller that passes nothing never gets the dark scheme, whatever
 * the system setting.
 */
@Composable
fun LocalBusinessTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme =
        if (darkTheme) {
            SocialDarkColorScheme
        } else {
            SocialColorScheme
        }
    MaterialTheme(
        colorScheme = colorScheme,
        shapes = SocialShapes,
        typography = LocalAppTypography(),
        content = content
    )
}
