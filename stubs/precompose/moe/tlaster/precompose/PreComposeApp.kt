// Stand-in for precompose (moe.tlaster.precompose), written for this app: its Android build is not
// served and its desktop build cannot run on Android. It holds only what the app calls.
package moe.tlaster.precompose

import androidx.compose.runtime.Composable

/**
 * Hosts the app; the Android activity already provides what the navigation below needs.
 */
@Composable
fun PreComposeApp(content: @Composable () -> Unit) {
    content()
}
