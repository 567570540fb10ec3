package com.torreria

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun starts() {
        rule.waitUntil(5000) { rule.onAllNodes(androidx.compose.ui.test.hasText("auth")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("auth").assertExists()
    }
}
