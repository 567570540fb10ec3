package com.torreria.presentation.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import com.torreria.presentation.map.MapScreen
import moe.tlaster.precompose.navigation.BackStackEntry

/**
 * The lambda is held in an object so one instance is reused across recompositions; a missing,
 * empty or non-numeric "categoryId" yields null.
 */
internal object ComposableSingletonsMainScreen {
    // Map scene: reads the optional "categoryId" query parameter and shows the map for it.
    val mapSceneContent: @Composable AnimatedContentScope.(BackStackEntry) -> Unit = { backStackEntry ->
        val categoryId = backStackEntry.queryString?.map?.get("categoryId")?.firstOrNull()?.toLongOrNull()
        MapScreen(categoryId)
    }
}
