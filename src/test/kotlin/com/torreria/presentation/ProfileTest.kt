/*
 * Checks the profile tab against the in-process backend. It covers the display mode setting and
 * its persistence across recreation, logout, editing name and location, retrying a failed
 * neighbourhood load, and the contact links. setUp signs in a fresh user before each test.
 * openProfile launches MainActivity, opens the tab and returns the scenario for tests that
 * recreate it.
 */
package com.torreria.presentation

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.torreria.TestApp
import com.torreria.composeRule
import com.torreria.data.local.createKeyValueStore
import com.torreria.di.AppContainer
import com.torreria.theme.ThemeMode
import com.torreria.theme.ThemePreference
import com.torreria.waitFor
import com.torreria.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val compose = composeRule()

    @Before
    fun setUp() {
        TestApp.reset()
        TestApp.signIn()
    }

    private fun openProfile() = TestApp.launch().also {
        compose.waitForText("پروفایل")
        compose.onNodeWithText("پروفایل").performClick()
        compose.waitForText("ویرایش پروفایل")
    }

    /** Saves once the screen has finished loading, which the button waits for. */
    private fun save() {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("ذخیره تغییرات") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("ذخیره تغییرات").performClick()
    }

    @Test
    fun displayModeIsAppliedAndKeptThenLogoutReturnsToSignIn() {
        val scenario = openProfile()
        compose.onNodeWithText("تهران، ونک").assertExists()
        compose.onNodeWithText("حالت نمایش برنامه: پیش‌فرض سیستم").performClick()
        compose.onNodeWithText("تیره").performClick()
        compose.waitForText("حالت نمایش برنامه: تیره")
        // The choice must reach both the in-memory preference and the key-value store, saved under
        // theme_mode as the enum value's name.
        assertEquals(ThemeMode.DARK, ThemePreference.mode.value)
        assertEquals("DARK", createKeyValueStore().getString("theme_mode"))
        // Recreating the activity checks that the mode survives it and is shown again on the
        // profile.
        scenario.recreate()
        compose.onNodeWithText("پروفایل").performClick()
        compose.waitForText("حالت نمایش برنامه: تیره")
        // Puts the mode back to SYSTEM so the dark choice does not carry into what follows.
        ThemePreference.setMode(ThemeMode.SYSTEM)

        compose.onNodeWithText("خروج از حساب کاربری").performClick()
        compose.onNodeWithText("بله، خروج").performClick()
        compose.waitForText("شماره موبایل")
        // Logout must also clear the stored token, leaving null.
        assertNull(runBlocking { AppContainer.session.token.first() })
    }

    @Test
    fun editProfileSavesToTheServerAndTheSession() {
        openProfile()
        compose.onNodeWithText("ویرایش پروفایل").performClick()
        compose.waitForText("ذخیره تغییرات")
        compose.onNode(hasSetTextAction() and hasText("نام")).performTextReplacement("علی")
        // Picks the clickable city selector rather than any other node carrying the same label.
        compose.onNode(hasText("شهر") and hasClickAction()).performClick()
        compose.waitForText("شیراز")
        compose.onNodeWithText("شیراز").performClick()
        save()
        // A new city with the old neighbourhood must be refused, asking for both to be chosen.
        compose.waitForText("لطفاً ابتدا شهر و محله خود را انتخاب کنید.")

        compose.onNode(hasSetTextAction() and hasText("محله")).performTextInput("ار")
        compose.waitForText("ارم")
        compose.onNodeWithText("ارم").performClick()
        save()
        // The session is updated asynchronously, so it is polled until it names the new
        // neighbourhood.
        compose.waitFor { runBlocking { AppContainer.session.location.first()?.neighborhood } == "ارم" }
        // Tapping the first clickable node must lead back to the profile, which then shows the new
        // city, neighbourhood and name.
        compose.onAllNodes(hasClickAction()).onFirst().performClick()
        compose.waitForText("شیراز، ارم")
        compose.onNodeWithText("علی").assertExists()
    }

    @Test
    fun editProfileRetryFetchesTheNeighborhoodsAgain() {
        runBlocking {
            val location = AppContainer.session.location.first()!!
            // City 9 is expected to be unknown to the backend, which answers every neighbourhood
            // request for it with its city-not-found error.
            AppContainer.session.updateLocation(location.copy(cityId = 9, city = "کرج", neighborhoodId = 91, neighborhood = "گوهردشت"))
        }
        openProfile()
        compose.onNodeWithText("ویرایش پروفایل").performClick()
        compose.waitForText("شهر یافت نشد")
        compose.onNodeWithText("تلاش مجدد").performClick()
        // The retry sends the request again and meets the same error, so the message shows a
        // second time.
        compose.waitForText("شهر یافت نشد")
    }

    @Test
    fun contactUsOpensEachLink() {
        openProfile()
        compose.onNodeWithText("تماس با ما").performClick()
        val application = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        // Each entry is tapped in turn and the intent it started is read at once. The i-th intent
        // therefore pairs with the i-th link below.
        val opened = listOf("تلگرام: @helpdesk_team", "ایمیل: hello@citycatalog.example", "اینستاگرام: citycatalog_page", "وب‌سایت: citycatalog.example")
            .map { entry ->
                compose.waitForText(entry)
                compose.onNodeWithText(entry).performClick()
                application.nextStartedActivity.let { it.action to it.dataString }
            }
        assertEquals(
            listOf(
                "https://t.me/helpdesk_team",
                "mailto:hello@citycatalog.example?subject=CityCatalog%20Support",
                "https://www.instagram.com/citycatalog_page/",
                "https://citycatalog.example",
            ).map { Intent.ACTION_VIEW to it },
            opened,
        )
        // Back from the contact page must return to the profile.
        compose.onNodeWithContentDescription("بازگشت").performClick()
        compose.waitForText("ویرایش پروفایل")
    }
}
