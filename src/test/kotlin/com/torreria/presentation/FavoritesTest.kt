/*
 * Drives the favourites tab and the bottom tabs of MainActivity against the in-process backend.
 * Follows are made straight through the repository with the stored session token, not through the
 * UI. The first test expects the tab to reload on each visit and to drop a business once it is
 * unfollowed from its details. The second checks which tab is selected on each scene and that back
 * presses retrace the scenes in reverse.
 */
package com.torreria.presentation

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso
import com.torreria.TestApp
import com.torreria.composeRule
import com.torreria.di.AppContainer
import com.torreria.waitForGone
import com.torreria.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    @get:Rule
    val compose = composeRule()

    @Before
    fun setUp() = TestApp.reset()

    /**
     * Reads the token that TestApp.signIn saved, so it may only run after signIn; with no session
     * the !! throws.
     */
    private fun follow(businessId: Long) = runBlocking {
        AppContainer.repository.followBusiness(AppContainer.session.token.first()!!, businessId)
    }

    @Test
    fun favouritesListFollowedBusinessesAndDropUnfollowedOnes() {
        TestApp.signIn()
        follow(2)
        TestApp.launch()
        compose.waitForText("نشان")
        compose.onNodeWithText("نشان").performClick()
        compose.waitForText("کافه ونک")

        // Leaving the tab before following business 4 makes the next visit a fresh load, which is
        // expected to list both follows.
        compose.onNodeWithText("خانه").performClick()
        follow(4)
        compose.onNodeWithText("نشان").performClick()
        compose.waitForText("پوشاک تجریش")

        compose.onNodeWithText("کافه ونک").performClick()
        compose.waitForText("دنبال می‌کنید")
        compose.onNodeWithText("دنبال می‌کنید").performClick()
        compose.onNodeWithText("بله").performClick()
        compose.waitForText("دنبال کردن")
        compose.onNodeWithContentDescription("بستن").performClick()
        compose.waitForGone("کافه ونک")
        compose.onNodeWithText("پوشاک تجریش").assertExists()
    }

    @Test
    fun tabsSwitchScenesAndBackReturns() {
        TestApp.signIn()
        TestApp.launch()
        compose.waitForText("کسب‌وکارهای ویژه")
        compose.onNodeWithText("پروفایل").performClick()
        compose.waitForText("ویرایش پروفایل")
        compose.onNodeWithText("پروفایل").assertIsSelected()
        compose.onNodeWithText("تماس با ما").performClick()
        compose.waitForText("تلگرام: @helpdesk_team")
        compose.onNodeWithText("پروفایل").assertIsSelected()
        compose.onNodeWithText("نشان").performClick()
        compose.waitForText("علاقه‌مندی‌ها")

        // Each back press must return to the scene before it, in reverse order of the taps, and
        // end on home with its tab selected again.
        Espresso.pressBack()
        compose.waitForText("تلگرام: @helpdesk_team")
        Espresso.pressBack()
        compose.waitForText("ویرایش پروفایل")
        Espresso.pressBack()
        compose.waitForText("کسب‌وکارهای ویژه")
        compose.onNodeWithText("خانه").assertIsSelected()
    }
}
