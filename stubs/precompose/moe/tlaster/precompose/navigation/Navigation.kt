// Stand-in for precompose's navigation (moe.tlaster.precompose.navigation), written for this app
// from its calls: a back stack of scenes, routes matched with their "?key=value" query, and system
// back going back one scene.
package moe.tlaster.precompose.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import kotlinx.coroutines.flow.Flow

class Route internal constructor(
    val route: String,
    internal val content: @Composable AnimatedContentScope.(BackStackEntry) -> Unit,
)

class QueryString internal constructor(val map: Map<String, List<String>>)

/**
 * Also holds the view models of its scene, cleared once the entry leaves the back stack.
 */
class BackStackEntry internal constructor(
    internal val id: Long,
    val route: Route,
    val queryString: QueryString?,
) : ViewModelStoreOwner {
    override val viewModelStore = ViewModelStore()
}

/**
 * [launchSingleTop] replaces the current entry when it already shows the target scene.
 */
class NavOptions(val launchSingleTop: Boolean = false)

class RouteBuilder internal constructor() {
    internal val routes = mutableListOf<Route>()

    fun scene(route: String, content: @Composable AnimatedContentScope.(BackStackEntry) -> Unit) {
        routes += Route(route, content)
    }
}

class Navigator internal constructor() {
    internal var routes: List<Route> = emptyList()
    private val backStack = mutableStateListOf<BackStackEntry>()
    private var nextId = 0L

    val currentEntry: Flow<BackStackEntry?> = snapshotFlow { backStack.lastOrNull() }

    internal val current: BackStackEntry? get() = backStack.lastOrNull()
    internal val entries: List<BackStackEntry> get() = backStack
    internal val canGoBack: Boolean get() = backStack.size > 1

    /**
     * Opens the scene whose route is the part of [route] before "?"; the rest is its query string.
     */
    fun navigate(route: String, options: NavOptions? = null) {
        val path = route.substringBefore('?')
        val scene = routes.firstOrNull { it.route == path } ?: error("No scene for route $path")
        val query = route.substringAfter('?', "").takeIf { it.isNotEmpty() }?.let { text ->
            QueryString(
                text.split('&').map { it.substringBefore('=') to it.substringAfter('=', "") }
                    .groupBy({ it.first }, { it.second }),
            )
        }
        if (options?.launchSingleTop == true && current?.route == scene) backStack.removeAt(backStack.lastIndex)
        backStack += BackStackEntry(nextId++, scene, query)
    }

    fun goBack() {
        if (canGoBack) backStack.removeAt(backStack.lastIndex)
    }
}

@Composable
fun rememberNavigator(): Navigator = remember { Navigator() }

@Composable
fun NavHost(
    navigator: Navigator,
    initialRoute: String,
    modifier: Modifier = Modifier,
    builder: RouteBuilder.() -> Unit,
) {
    remember(navigator) {
        navigator.routes = RouteBuilder().apply(builder).routes
        navigator.navigate(initialRoute)
    }
    DisposableEffect(navigator) {
        onDispose { navigator.entries.forEach { it.viewModelStore.clear() } }
    }
    val entry = navigator.current ?: return
    BackHandler(enabled = navigator.canGoBack) { navigator.goBack() }
    AnimatedContent(targetState = entry, modifier = modifier, contentKey = { it.id }) { shown ->
        // A popped entry's view models are cleared once its scene has left the screen.
        DisposableEffect(shown) {
            onDispose { if (shown !in navigator.entries) shown.viewModelStore.clear() }
        }
        CompositionLocalProvider(LocalViewModelStoreOwner provides shown) {
            shown.route.content(this, shown)
        }
    }
}
