package com.torreria.presentation.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage

/**
 * Loads the image at [url] (surrounding whitespace trimmed) with Coil's
 * `AsyncImage`, sized by [modifier].
 */
@Composable
fun RemoteImage(
    url: String,
    modifier: Modifier,
    contentDescription: String? = null,
    contentScale: ContentScale = ContentScale.Crop,
) {
    // After trimming, URLs that differ only in surrounding whitespace make the same request.
    AsyncImage(
        model = url.trim(),
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale,
    )
}
