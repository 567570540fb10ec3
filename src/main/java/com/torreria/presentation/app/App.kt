/*
 * Root composable that resolves the theme, forces right-to-left layout and chooses between a
 * loading spinner, the auth flow and the main screen. The choice comes from combining the token
 * manager's session-token and location flows into one session state. A separate effect pairs the
 * session token with the push token and registers it with the repository whenever both are
 * present.
 */
package com.torreria.presentation.app

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

import com.torreria.data.local.GlobalTokenManager
import com.torreria.di.AppContainer
import com.torreria.domain.repository.PushPlatform
import com.torreria.presentation.auth.AuthFlowRoot
import com.torreria.presentation.main.MainScreen
import com.torreria.theme.LocalBusinessTheme
import com.torreria.theme.ThemeMode
import com.torreria.theme.ThemePreference

import kotlinx.coroutines.flow.combine

import moe.tlaster.precompose.PreComposeApp

@Composable
fun App() {
    val tokenManager = GlobalTokenManager.getInstance()

    val themeMode by ThemePreference.mode.collectAsState()
    val systemDark = isSystemInDarkTheme()
    // SYSTEM follows the device setting read during this composition, while LIGHT and DARK ignore
    // it.
    val isDark = when (themeMode) {
        ThemeMode.SYSTEM -> systemDark
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }

    // Keyed on tokenManager so that recomposition reuses the same combined flow, because a new
    // flow would restart collection and fall back to Loading; combine emits only after both flows
    // have emitted once.
    val sessionFlow = remember(tokenManager) {
        combine(tokenManager.tokenFlow, tokenManager.locationFlow) { t, loc ->
            AppSessionState.Ready(token = t, location = loc)
        }
    }
    val session by sessionFlow.collectAsState(initial = AppSessionState.Loading)

    // Register the push token whenever the session token or push token changes.
    LaunchedEffect(tokenManager) {
        combine(tokenManager.tokenFlow, tokenManager.pushTokenFlow) { a, b -> a to b }
            .collect { (sessionToken, pushInfo) ->
                if (sessionToken == null || pushInfo == null) return@collect
                // runCatching swallows failures, including valueOf throwing when the platform
                // string matches no PushPlatform constant, so collection continues and nothing is
                // retried until a flow emits again.
                runCatching {
                    AppContainer.repository.registerPushToken(
                        token = sessionToken,
                        deviceToken = pushInfo.first,
                        platform = PushPlatform.valueOf(pushInfo.second),
                    )
                }
            }
    }
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        PreComposeApp {
            LocalBusinessTheme(darkTheme = isDark) {
                when (val s = session) {
                    AppSessionState.Loading -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                        }
                    }
                    is AppSessionState.Ready -> {
                        // Either value missing routes to authentication, so a set token with a
                        // null location still shows AuthFlowRoot.
                        if (s.token == null || s.location == null) {
                            AuthFlowRoot()
                        } else {
                            MainScreen()
                        }
                    }
                }
            }
        }
    }
}
