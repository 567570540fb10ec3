/*
 * Checks sign-in and a token-guarded call through the app's repository against the in-process
 * backend. It then checks that MainActivity registers a push token for a user who is already
 * signed in. Each test begins with TestApp.reset, so the app talks to that backend and holds no
 * stored session.
 */
package com.torreria.data

import android.Manifest
import androidx.test.core.app.ApplicationProvider
import com.torreria.TestApp
import com.torreria.composeRule
import com.torreria.waitFor
import com.torreria.di.AppContainer
import com.torreria.domain.model.NetworkResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackendTest {
    @get:Rule
    val compose = composeRule()

    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun signsInWithTheIssuedCodeThenMakesATokenGuardedCall() = runBlocking {
        val repository = AppContainer.repository
        val phone = TestApp.newPhone()
        assertTrue(repository.sendOtp(phone) is NetworkResult.Success)
        val code = TestApp.backend.sentCodes.getValue(phone)

        // Codes are four digits, so whichever of 0000 and 1111 differs from the issued code is
        // surely wrong. The backend rejects it before removing the issued code, so the right code
        // still works in the next call.
        val wrong = repository.verifyOtp(phone, if (code == "0000") "1111" else "0000")
        assertEquals(NetworkResult.Error("کد تایید اشتباه است."), wrong)

        val session = (repository.verifyOtp(phone, code) as NetworkResult.Success).data
        // A fresh number has no neighbourhood on the backend, so the session carries no location
        // yet.
        assertNull(session.location)
        val cities = repository.getCities(session.token) as NetworkResult.Success
        assertTrue(cities.data.any { it.name == "تهران" })
        assertTrue(repository.getCities("not-a-token") is NetworkResult.Error)
    }

    @Test
    fun mainActivityRegistersItsPushTokenOnceSignedIn() {
        val phone = TestApp.signIn()
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        TestApp.launch()
        compose.waitFor { TestApp.backend.pushTokens(phone).isNotEmpty() }
        assertEquals(listOf("ANDROID"), TestApp.backend.pushTokens(phone).values.toList())
    }
}
