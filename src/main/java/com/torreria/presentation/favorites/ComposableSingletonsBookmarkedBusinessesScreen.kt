/*
 * Keeps the screen's composable lambdas in one object, so each is created once and shared: a fixed
 * title text, a top app bar built around that title, and a retry label meant for a button row.
 */
package com.torreria.presentation.favorites

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
internal object ComposableSingletonsBookmarkedBusinessesScreen {
    /**
     * Styled with the theme's titleLarge and passed as the title slot of topBarContent below.
     */
    val titleContent: @Composable () -> Unit = {
        Text(
            text = "علاقه‌مندی‌ها",
            style = MaterialTheme.typography.titleLarge
        )
    }

    // Top bar whose container takes the theme's background color
    val topBarContent: @Composable () -> Unit = {
        TopAppBar(
            title = titleContent,
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.background
            )
        )
    }

    /**
     * The RowScope receiver matches a Material button's content slot, and the lambda only shows
     * the retry label.
     */
    val retryButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "تلاش مجدد")
    }
}
