/*
 * Defines the app's typography on a single font family, with regular and bold faces loaded from
 * compose resources. LocalAppTypography fills fifteen Material 3 text roles through the style
 * helper, and LocalBusinessTheme hands the result to MaterialTheme. Both functions are composable
 * because resource fonts are resolved during composition.
 */
package com.torreria.theme

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import torreria.app.shared.generated.resources.Res

import org.jetbrains.compose.resources.Font

/**
 * Only the Normal and Bold faces are registered, and every style below uses one of these two
 * weights.
 */
@Composable
fun localAppFontFamily(): FontFamily =
    FontFamily(
        Font(Res.font.Vazirmatn_Regular, weight = FontWeight.Normal),
        Font(Res.font.Vazirmatn_Bold, weight = FontWeight.Bold)
    )

@Composable
fun LocalAppTypography(): Typography {
    val fontFamily = localAppFontFamily()
    return Typography(
        displayLarge = fontFamily.style(40, 52, FontWeight.Bold),

        displayMedium = fontFamily.style(36, 48, FontWeight.Bold),

        displaySmall = fontFamily.style(32, 44, FontWeight.Bold),

        headlineLarge = fontFamily.style(28, 40, FontWeight.Bold),

        headlineMedium = fontFamily.style(24, 36, FontWeight.Bold),

        headlineSmall = fontFamily.style(21, 32, FontWeight.Bold),

        titleLarge = fontFamily.style(19, 30, FontWeight.Bold),

        titleMedium = fontFamily.style(16, 26, FontWeight.Bold),

        titleSmall = fontFamily.style(14, 22, FontWeight.Bold),

        bodyLarge = fontFamily.style(16, 28),

        bodyMedium = fontFamily.style(14, 24),

        bodySmall = fontFamily.style(12, 20),

        labelLarge = fontFamily.style(14, 22, FontWeight.Bold),

        labelMedium = fontFamily.style(12, 20, FontWeight.Bold),

        labelSmall = fontFamily.style(11, 18, FontWeight.Bold)
    )
}

/**
 * Turns plain integers into sp so each role fits on one line. For example, bodyLarge gives 16sp
 * text on a 28sp line, which leaves 12sp of leading.
 */
private fun FontFamily.style(
    size: Int,
    lineHeight: Int,
    weight: FontWeight = FontWeight.Normal
): TextStyle {
    return TextStyle(
        fontFamily = this,
        fontWeight = weight,
        fontSize = size.sp,
        lineHeight = lineHeight.sp
    )
}
