package com.torreria

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.torreria.di.AppContainer
import com.torreria.domain.model.NetworkResult
import com.torreria.stubs.backend.BackendStub
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/**
 * The in-process backend stand-in, and the app started against it as a user finds it.
 */
object TestApp {
    val backend: BackendStub by lazy { BackendStub().start() }
    private var phones = 0

    /** Points the app at the stand-in, with no stored session. */
    fun reset() {
        System.setProperty("torreria.apiBaseUrl", backend.baseUrl)
        runBlocking { AppContainer.session.clear() }
    }

    fun newPhone(): String = "0939" + (phones++).toString().padStart(7, '0')

    /** Signs [phone] in through the app's repository and stores the session, as the sign-in flow does. */
    fun signIn(phone: String = newPhone()): String = runBlocking {
        val repository = AppContainer.repository
        repository.sendOtp(phone)
        val verified = (repository.verifyOtp(phone, backend.sentCodes.getValue(phone)) as NetworkResult.Success).data
        val location = verified.location
            ?: (repository.updateLocation(1, 11, "آزمون", verified.token) as NetworkResult.Success).data
        AppContainer.session.save(verified.token, verified.userId, location)
        phone
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)
}

/**
 * The rule for a test that starts MainActivity. Its effects and scopes are queued and run on the test
 * thread, as on a device they run on the main thread, so a request answered on a worker never
 * recomposes there.
 */
@OptIn(ExperimentalTestApi::class)
fun composeRule() = createEmptyComposeRule(StandardTestDispatcher())

/** Waits for a condition outside the UI, letting the main thread run meanwhile. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) {
    waitForIdle()
    condition()
}

fun ComposeTestRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForGone(text: String) =
    waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

private fun View.findMap(): MapView? =
    this as? MapView ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findMap() } }

/** The pins the map shows, by the business names they carry. */
fun ActivityScenario<MainActivity>.pins(): Map<String, Marker> {
    var pins = emptyMap<String, Marker>()
    onActivity { activity ->
        pins = activity.window.decorView.findMap()?.overlays?.filterIsInstance<Marker>()?.associateBy { it.title }.orEmpty()
    }
    return pins
}

fun ComposeTestRule.waitForPins(scenario: ActivityScenario<MainActivity>, vararg names: String) =
    waitFor { scenario.pins().keys == names.toSet() }

/** Taps a pin as the map does: through the click listener the app gave it. */
fun ActivityScenario<MainActivity>.tapPin(name: String) = onActivity { activity ->
    val marker = pins().getValue(name)
    val listener = Marker::class.java.getDeclaredField("mOnMarkerClickListener").apply { isAccessible = true }
    (listener.get(marker) as Marker.OnMarkerClickListener).onMarkerClick(marker, activity.window.decorView.findMap())
}
