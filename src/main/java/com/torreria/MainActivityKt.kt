@file:JvmName("MainActivityKt")

package com.torreria

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.torreria.presentation.app.App

/**
 * Android-specific preview for App.
 */
@Preview(showBackground = true)
@Composable
fun AppAndroidPreview() {
    // Shows the shared App with a background in the IDE preview.
    App()
}
