/*
 * Builds the app's root screen: a Scaffold whose bottom navigation bar switches between the
 * BottomTab routes, and a NavHost that draws the scene for the current route. The navigator's
 * current entry is collected as state, and its route string drives both which tab is highlighted
 * and, through a LaunchedEffect, when the shared FollowedBusinessesViewModel reloads. Profile
 * sub-screens are pushed under "/profile/" routes and left with goBack, while the Home search
 * callback opens the Map route with an optional categoryId query.
 */
package com.torreria.presentation.main

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torreria.presentation.favorites.FollowedBusinessesViewModel
import com.torreria.presentation.favorites.BookmarkedBusinessesScreen
import com.torreria.presentation.home.HomeScreen
import com.torreria.presentation.profile.ContactUsScreen
import com.torreria.presentation.profile.EditProfileScreen
import com.torreria.presentation.profile.ProfileScreen
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.rememberNavigator

@Composable
internal fun MainScreen() {
    // One remembered navigator is shared by the bar and the NavHost, so tab clicks and scene
    // callbacks move the same back stack.
    val navigator = rememberNavigator()
    val uriHandler = LocalUriHandler.current
    // Starting from null means currentRoute is null until the first entry arrives, so no tab is
    // selected and the effect below does nothing on that pass.
    val currentEntry by navigator.currentEntry.collectAsState(null)
    val currentRoute = currentEntry?.route?.route

    // Shared with the Favorites scene; refreshed each time the Favorite tab becomes current.
    val followedBusinessesViewModel = viewModel { FollowedBusinessesViewModel() }

    // Keyed on the route string, so it reruns only when the route changes: leaving Favorite and
    // coming back refreshes again, while tapping Favorite when it is already current does not,
    // because onClick skips that navigation.
    LaunchedEffect(currentRoute) {
        if (currentRoute == BottomTab.Favorite.route) {
            followedBusinessesViewModel.refresh()
        }
    }

    Scaffold(bottomBar = {
        NavigationBar(
            containerColor = MaterialTheme.colorScheme.surface,
            tonalElevation = 0.dp,
        ) {
            BottomTab.entries.forEach { tab ->
                val isSelected = currentRoute == tab.route || (
                    tab == BottomTab.Profile && currentRoute?.startsWith("/profile/") == true
                )
                // Profile also stays highlighted on its sub-screens; for currentRoute
                // "/profile/edit" only the Profile item is selected, since no tab route equals it.
                NavigationBarItem(
                    selected = isSelected,
                    onClick = {
                        if (currentRoute != tab.route) navigator.navigate(tab.route, NavOptions(false))
                    },
                    icon = { Icon(imageVector = tab.icon, contentDescription = tab.title) },
                    label = { Text(text = tab.title) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = MaterialTheme.colorScheme.primary,
                        selectedTextColor = MaterialTheme.colorScheme.primary,
                        indicatorColor = MaterialTheme.colorScheme.primaryContainer,
                        unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    ),
                )
            }
        }
    }) { padding ->
        NavHost(
            navigator = navigator,
            initialRoute = BottomTab.Home.route,
            modifier = Modifier.padding(padding),
        ) {
            scene(route = BottomTab.Favorite.route) {
                BookmarkedBusinessesScreen(viewModel = followedBusinessesViewModel)
            }
            scene(route = BottomTab.Home.route) {
                // A categoryId of 7 gives the Map route followed by "?categoryId=7"; a null id
                // gives the bare Map route.
                HomeScreen(onSearchClick = { categoryId ->
                    val route = categoryId?.let { "${BottomTab.Map.route}?categoryId=$it" } ?: BottomTab.Map.route
                    navigator.navigate(route)
                })
            }
            scene(route = BottomTab.Map.route, content = ComposableSingletonsMainScreen.mapSceneContent)
            scene(route = BottomTab.Profile.route) {
                // The privacy policy opens through the platform URI handler and leaves the back
                // stack unchanged.
                ProfileScreen(
                    onEditProfileClick = { navigator.navigate("/profile/edit") },
                    onContactUsClick = { navigator.navigate("/profile/contact") },
                    onPrivacyPolicyClick = { uriHandler.openUri("https://app.example/privacy.html") },
                )
            }
            // Opened from Profile, goBack pops this entry and returns to the Profile scene beneath
            // it; the contact scene works the same way.
            scene(route = "/profile/edit") {
                EditProfileScreen(onBack = { navigator.goBack() })
            }
            scene(route = "/profile/contact") {
                ContactUsScreen(onBackClick = { navigator.goBack() })
            }
        }
    }
}
