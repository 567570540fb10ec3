/*
 * Defines the fixed set of bottom navigation tabs, each pairing a display title, a Material icon
 * and a navigation route string.
 */
package com.torreria.presentation.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Place
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Each entry's route starts with a slash and is distinct from the others.
 */
enum class BottomTab(val title: String, val icon: ImageVector, val route: String) {
    Home("خانه", Icons.Default.Home, "/home"),
    Favorite("نشان", Icons.Default.Favorite, "/favorite"),
    Map("نقشه", Icons.Default.Place, "/map"),
    Profile("پروفایل", Icons.Default.Person, "/profile"),
}
