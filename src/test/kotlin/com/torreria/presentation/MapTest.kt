/*
 * Opens the map tab against the in-process backend and taps a business pin through the click
 * listener the app gave it. It then checks the details sheet: closing it, following and
 * unfollowing as the backend records them, and opening Instagram. openOnMap taps only once the
 * three expected businesses are pinned and the chosen pin's icon is drawn at full size.
 */
package com.torreria.presentation

import android.app.Application
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.torreria.TestApp
import com.torreria.composeRule
import com.torreria.pins
import com.torreria.tapPin
import com.torreria.waitForPins
import com.torreria.waitFor
import com.torreria.waitForGone
import com.torreria.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapTest {
    @get:Rule
    val compose = composeRule()

    @Before
    fun setUp() = TestApp.reset()

    private fun openOnMap(name: String) {
        val scenario = TestApp.launch()
        compose.waitForText("نقشه")
        compose.onNodeWithText("نقشه").performClick()
        compose.waitForPins(scenario, "برگر ونک", "کافه ونک", "سفره خانه ونک")
        // A pin is drawn at about 54 x 60 dp, large enough to see and tap.
        compose.waitFor { scenario.pins().getValue(name).icon.intrinsicWidth >= 48 * ApplicationProvider.getApplicationContext<Application>().resources.displayMetrics.density }
        scenario.tapPin(name)
        compose.waitForText(name)
    }

    @Test
    fun mapShowsTheNeighborhoodsBusinessesAndAPinOpensItsDetails() {
        TestApp.signIn()
        openOnMap("کافه ونک")
        compose.waitForText("تلفن: 02188001002")
        compose.onNodeWithContentDescription("بستن").performClick()
        compose.waitForGone("تلفن: 02188001002")
    }

    @Test
    fun detailsFollowUnfollowAndRecordInteractions() {
        val phone = TestApp.signIn()
        openOnMap("برگر ونک")
        compose.onNodeWithText("دنبال کردن").performClick()
        compose.waitForText("دنبال می‌کنید")
        // The backend counts how many of its users follow the business, so a fresh user following
        // it gives 1 when no other user does.
        compose.waitForText("دنبال‌کنندگان در برنامه: 1")
        assertEquals(setOf(1L), TestApp.backend.follows(phone))

        compose.onNodeWithText("دنبال می‌کنید").performClick()
        // Unfollowing asks for confirmation; the backend's follow set must then be empty.
        compose.onNodeWithText("بله").performClick()
        compose.waitForText("دنبال کردن")
        assertEquals(emptySet<Long>(), TestApp.backend.follows(phone))

        compose.onNodeWithText("ورود به اینستاگرام").performClick()
        // Robolectric records the started intent instead of opening it, so its link can be read
        // here.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals("https://www.instagram.com/vanak_burger/", intent.dataString)
        // Only the Instagram click is polled, being the latest report. The follow report is
        // expected to have arrived during the steps since it was made.
        compose.waitFor { "business:1:INSTAGRAM_CLICK" in TestApp.backend.interactions(phone) }
        assertTrue("business:1:FOLLOW" in TestApp.backend.interactions(phone))
    }
}
