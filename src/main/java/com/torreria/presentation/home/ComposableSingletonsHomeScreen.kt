/*
 * Holds fixed Compose fragments (Persian-labelled texts and icons) as lambdas created once in a
 * singleton object. The home screen's search bar, retry buttons, city and neighborhood dialog and
 * "more" button can then pass the same instance as slot content. None of them takes input.
 */
package com.torreria.presentation.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsHomeScreen {
    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so this can be passed
     * straight to a Button.
     */
    internal val searchRetryButtonContent: @Composable RowScope.() -> Unit = {
        Text("تلاش مجدد")
    }
    internal val searchPlaceholderContent: @Composable () -> Unit = {
        Text("جستجوی کسب\u200cوکار...")
    }
    /**
     * A null content description marks the search icon as decorative, so accessibility services
     * skip it.
     */
    internal val searchIconContent: @Composable () -> Unit = {
        Icon(Icons.Default.Search, null)
    }
    /**
     * This icon carries a content description, so screen readers announce it as "clear".
     */
    internal val clearSearchIconContent: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "پاک کردن")
    }
    /**
     * Same label as the search retry button, but kept as a separate value.
     */
    internal val homeRetryButtonContent: @Composable RowScope.() -> Unit = {
        Text("تلاش مجدد")
    }
    internal val locationDialogTitleContent: @Composable () -> Unit = {
        Text("تغییر شهر و محله")
    }
    internal val cityLabelContent: @Composable () -> Unit = {
        Text("شهر")
    }
    internal val cityPlaceholderContent: @Composable () -> Unit = {
        Text("انتخاب شهر")
    }
    internal val neighborhoodLabelContent: @Composable () -> Unit = {
        Text("محله")
    }
    internal val neighborhoodPlaceholderContent: @Composable () -> Unit = {
        Text("انتخاب محله")
    }
    internal val locationRetryButtonContent: @Composable RowScope.() -> Unit = {
        Text("تلاش مجدد")
    }
    internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text("انصراف")
    }
    /**
     * The colour and style come from MaterialTheme when the lambda composes, so the button follows
     * the active theme.
     */
    internal val moreButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "بیشتر",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
