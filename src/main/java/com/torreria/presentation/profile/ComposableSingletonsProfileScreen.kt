/*
 * Holds the profile screen's fixed Compose content pieces as lambdas stored in one singleton
 * object, so each read of a field returns the same lambda instance instead of a new one. Fields
 * typed with a RowScope receiver can only be invoked where a RowScope is available, such as a
 * row-shaped slot. The others take no receiver. No field reads any state of its own.
 */
package com.torreria.presentation.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object ComposableSingletonsProfileScreen {
    internal val logoutDialogTitleContent: @Composable () -> Unit = {
        Text("خروج از حساب کاربری")
    }

    /**
     * The string contains an escaped zero-width non-joiner (U+200C), which keeps the adjacent
     * Persian letters from joining.
     */
    internal val logoutDialogTextContent: @Composable () -> Unit = {
        Text(
            "آیا مطمئن هستید که می\u200cخواهید از حساب خود خارج شوید؟"
        )
    }

    /**
     * The text color comes from the current MaterialTheme, so it follows whichever color scheme is
     * active.
     */
    internal val logoutConfirmButtonContent: @Composable RowScope.() -> Unit = {
        Text("بله، خروج", color = MaterialTheme.colorScheme.error)
    }

    internal val logoutCancelButtonContent: @Composable RowScope.() -> Unit = {
        Text("انصراف")
    }

    internal val themeDialogTitleContent: @Composable () -> Unit = {
        Text("حالت نمایش برنامه")
    }

    internal val themeDialogConfirmButtonContent: @Composable () -> Unit = {
    }

    internal val themeDialogCancelButtonContent: @Composable RowScope.() -> Unit = {
        Text("انصراف")
    }

    /**
     * The Box centers the 44dp person icon. A null contentDescription leaves the icon out of
     * accessibility announcements.
     */
    internal val avatarContent: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Default.Person,
                contentDescription = null,
                modifier = Modifier.size(44.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }

    internal val themeRowTrailingContent: @Composable () -> Unit = {
    }

    /**
     * The RowScope receiver places the icon, an 8dp gap and the bold label side by side.
     */
    internal val logoutButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ExitToApp,
            contentDescription = null
        )
        Spacer(Modifier.width(8.dp))
        Text("خروج از حساب کاربری", fontWeight = FontWeight.Bold)
    }

    /**
     * An auto-mirrored icon flips horizontally in right-to-left layouts, so the arrow matches the
     * reading direction.
     */
    internal val rowArrowContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
