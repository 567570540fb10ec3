/*
 * Declares the app's two Vazirmatn font resources. Each is built by one helper from its name,
 * which points to a `.ttf` file under the generated `composeResources` folder.
 */
package torreria.app.shared.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * The app's compose resources: the fonts under src/main/assets/composeResources.
 */
@OptIn(InternalResourceApi::class)
internal object Res {
    object font {
        val Vazirmatn_Regular: FontResource = fontResource("Vazirmatn_Regular")
        val Vazirmatn_Bold: FontResource = fontResource("Vazirmatn_Bold")
    }

    /**
     * The id is `font:` plus the name. The single item has no qualifiers, so it applies to every
     * configuration. For example, "Vazirmatn_Bold" resolves to `.../font/Vazirmatn_Bold.ttf`, so
     * the name must match the file name exactly.
     */
    private fun fontResource(name: String) = FontResource(
        "font:$name",
        setOf(ResourceItem(setOf(), "composeResources/torreria.app.shared.generated.resources/font/$name.ttf", -1, -1)),
    )
}
