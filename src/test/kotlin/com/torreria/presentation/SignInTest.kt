/*
 * Drives the sign-in screens of MainActivity against the in-process backend, reading each code
 * from what the backend recorded as sent. One test signs in a returning user and logs out. Another
 * walks a new number through picking a first location. The last checks AuthViewModel's input
 * checks, which run before any request. savedLocation reads the location from the stored session.
 */
package com.torreria.presentation

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.torreria.TestApp
import com.torreria.composeRule
import com.torreria.data.local.GlobalTokenManager
import com.torreria.presentation.auth.AuthStep
import com.torreria.presentation.auth.AuthViewModel
import com.torreria.waitForGone
import com.torreria.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule
    val compose = composeRule()

    @Before
    fun setUp() = TestApp.reset()

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /**
     * Replacing the text clears a number left from an earlier attempt. Each send issues a fresh
     * code, which overwrites the last one recorded for that number.
     */
    private fun sendCode(phone: String): String {
        field("شماره موبایل").performTextReplacement(phone)
        compose.onNodeWithText("ارسال کد تایید").performClick()
        compose.waitForText("کد تایید")
        return TestApp.backend.sentCodes.getValue(phone)
    }

    private fun savedLocation() = runBlocking { GlobalTokenManager.getInstance().locationFlow.first() }

    @Test
    fun returningUserSignsInWithTheSmsCode() {
        TestApp.launch()
        compose.waitForText("شماره موبایل")
        // This number is expected to be a user the backend already knows with a name and location,
        // so sign-in goes straight home.
        val phone = "09120000001"
        sendCode(phone)
        compose.onNodeWithText("ویرایش شماره").performClick()
        compose.waitForText(phone)
        // Sending again replaces the code, so only this second one is valid now.
        val code = sendCode(phone)

        // Either 0000 or 1111 differs from the four-digit code, giving a sure mismatch; the
        // rejected try leaves the code usable.
        field("کد تایید").performTextInput(if (code == "0000") "1111" else "0000")
        compose.onNodeWithText("ورود").performClick()
        compose.waitForText("کد تایید اشتباه است.")
        field("کد تایید").performTextReplacement(code)
        compose.onNodeWithText("ورود").performClick()
        compose.waitForText("خانه")
        assertEquals("مریم", savedLocation()?.name)

        compose.onNodeWithText("پروفایل").performClick()
        compose.waitForText("خروج از حساب کاربری")
        compose.onNodeWithText("خروج از حساب کاربری").performClick()
        compose.onNodeWithText("بله، خروج").performClick()
        compose.waitForText("ارسال کد تایید")
    }

    @Test
    fun newUserPicksAFirstLocation() {
        TestApp.launch()
        compose.waitForText("شماره موبایل")
        val phone = TestApp.newPhone()
        val code = sendCode(phone)
        field("کد تایید").performTextInput(code)
        compose.onNodeWithText("ورود").performClick()

        // A fresh number has no location, so sign-in stops at the first-location form.
        compose.waitForText("ذخیره و ادامه")
        compose.onNode(hasText("شهر") and hasClickAction()).performClick()
        compose.waitForText("اصفهان")
        compose.onNodeWithText("اصفهان").performClick()
        compose.waitForText("چهارباغ")
        // The typed text narrows the list; waiting for the other neighbourhood to vanish shows the
        // filtered list came back before Jolfa is tapped.
        field("محله").performTextInput("جل")
        compose.waitForGone("چهارباغ")
        compose.onNodeWithText("جلفا").performClick()
        field("نام").performTextInput("سارا")
        compose.onNodeWithText("ذخیره و ادامه").performClick()

        compose.waitForText("خانه")
        val location = savedLocation()!!
        // The session must hold exactly what was chosen, together with the number used to sign in.
        assertEquals(listOf("اصفهان", "جلفا", "سارا", phone), listOf(location.city, location.neighborhood, location.name, location.phoneNumber))
    }

    @Test
    fun phoneAndCodeAreCheckedBeforeAnyRequest() {
        val viewModel = AuthViewModel()
        // Each input fails a different check. Two spaces count as empty. Ten digits is too short.
        // Eleven digits not starting with 09 fails the format. The last two share one message.
        val messages = listOf("  ", "0912345678", "19123456789").map { phone ->
            viewModel.sendOtp(phone)
            viewModel.state.value.error
        }
        assertEquals(
            listOf("لطفاً شماره موبایل خود را وارد کنید.") + List(2) { "شماره موبایل باید ۱۱ رقم باشد و با 09 شروع شود." },
            messages,
        )
        // A three-digit code is refused before any request, and the step stays at phone entry
        // since no code was ever sent.
        viewModel.verifyOtp("09120000001", "123")
        assertEquals("لطفاً کد تایید را به طور کامل وارد کنید.", viewModel.state.value.error)
        assertEquals(AuthStep.Phone, viewModel.state.value.step)
    }
}
