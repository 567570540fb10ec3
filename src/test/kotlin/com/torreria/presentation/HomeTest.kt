/*
 * Checks the home feed of MainActivity against the in-process backend: its lists, the interactions
 * it reports, what each slider does, search, changing city and neighbourhood, and category
 * filtering onto the map. Every UI test first signs in a fresh user, whom TestApp.signIn places in
 * city 1, neighbourhood 11. One test drives SearchViewModel directly with a repository that
 * answers neighbourhood requests only when the test says so. It shows that a late reply for a city
 * no longer chosen never replaces the list.
 */
package com.torreria.presentation

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.torreria.TestApp
import com.torreria.composeRule
import com.torreria.di.AppContainer
import com.torreria.domain.model.CityDto
import com.torreria.domain.model.NeighborhoodDto
import com.torreria.domain.model.NetworkResult
import com.torreria.domain.model.UpdateLocationResponse
import com.torreria.domain.repository.TorreriaRepository
import com.torreria.presentation.home.SearchViewModel
import com.torreria.waitForPins
import com.torreria.waitFor
import com.torreria.waitForGone
import com.torreria.waitForText
import java.time.Duration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val compose = composeRule()

    @Before
    fun setUp() = TestApp.reset()

    /**
     * Counts matching nodes instead of asserting on one node, so text that is absent gives false
     * and text shown several times gives true, without failing.
     */
    private fun has(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /** The slide [id], scrolled into view in the sliders row (the second horizontal list, after the categories). */
    private fun slider(id: Long) = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))[1]
        .performScrollToIndex(id.toInt() - 1).let {
            // Slide ids sit one below their list position, so slider(3) scrolls to index 2.
            // Advancing one frame lets the newly scrolled slide be composed before it is looked up
            // by its description.
            compose.mainClock.advanceTimeByFrame()
            compose.onNodeWithContentDescription("اسلاید $id")
        }

    @Test
    fun feedShowsItsListsAndRecordsWhatWasSeenAndTapped() {
        val phone = TestApp.signIn()
        TestApp.launch()
        compose.waitForText("برگر ونک")
        assertTrue(has("رستوران") && has("کافه") && has("تازه‌ترین کسب‌وکارها"))
        // Impressions reach the backend in the background, so the test polls its record. The
        // record holds strings of the form kind:id:TYPE, here for the featured business 1 and
        // slide 1.
        compose.waitFor {
            TestApp.backend.interactions(phone).containsAll(listOf("business:1:FEATURED_IMPRESSION", "slider:1:IMPRESSION"))
        }

        slider(1).performClick()
        compose.waitForText("تلفن: 02188001001")
        // The click is asserted without waiting once the details screen shows, so it is expected
        // to be recorded by then.
        assertTrue("slider:1:CLICK" in TestApp.backend.interactions(phone))
    }

    @Test
    fun slidersActByTheirActionType() {
        TestApp.signIn()
        val scenario = TestApp.launch()
        compose.waitForText("برگر ونک")
        slider(3).performClick()
        // Robolectric captures the started intent instead of opening it. Slide 3 must open its
        // target as a VIEW link.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://citycatalog.example", intent.action to intent.dataString)

        slider(4).performClick()
        // Slide 4 is expected to leave home in place, so after the UI settles the featured list is
        // still shown.
        compose.waitForIdle()
        assertTrue(has("کسب‌وکارهای ویژه"))
        slider(2).performClick()
        // Slide 2 must open the map with exactly one pin, since waitForPins compares the whole set
        // of titles.
        compose.waitForPins(scenario, "کافه ونک")
    }

    @Test
    fun searchListsMatchingBusinessesAndClears() {
        TestApp.signIn()
        TestApp.launch()
        compose.waitForText("برگر ونک")
        compose.onNode(hasSetTextAction()).performTextInput("ونک")
        compose.waitForText("سفره خانه ونک")
        // The backend matches business names by substring, so only names containing the typed word
        // remain. The home lists give way to the results.
        assertTrue(!has("پوشاک تجریش") && !has("کسب‌وکارهای ویژه"))
        compose.onNode(hasSetTextAction()).performTextReplacement("نیست")
        compose.waitForText("کسب‌وکاری یافت نشد.")
        compose.onNodeWithContentDescription("پاک کردن").performClick()
        compose.waitForText("کسب‌وکارهای ویژه")
    }

    @Test
    fun changesCityAndNeighborhoodThenReloadsTheFeed() {
        TestApp.signIn()
        TestApp.launch()
        compose.waitForText("تهران، ونک")
        compose.onNodeWithText("تهران، ونک").performClick()
        compose.waitForText("تغییر شهر و محله")
        // Cancelling first checks that the dialog closes on its own before the real change is
        // made.
        compose.onNodeWithText("انصراف").performClick()
        compose.waitForGone("تغییر شهر و محله")

        compose.onNodeWithText("تهران، ونک").performClick()
        compose.waitForText("تغییر شهر و محله")
        compose.onNode(hasText("شهر")).performClick()
        compose.waitForText("اصفهان")
        compose.onNodeWithText("اصفهان").performClick()
        compose.waitForText("چهارباغ")
        // The typed text narrows neighbourhoods by name, so the other one disappearing shows the
        // filtered list has arrived before Jolfa is picked.
        compose.onNode(hasSetTextAction() and hasText("محله")).performTextInput("جل")
        compose.waitForGone("چهارباغ")
        compose.onNodeWithText("جلفا").performClick()
        compose.onNodeWithText("ذخیره").performClick()

        compose.waitForText("اصفهان، جلفا")
        // The feed for the new city is expected to hold slide 5 on its last scrollable list. The
        // saved session must then name the new neighbourhood.
        compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasContentDescription("اسلاید 5"))
        assertEquals("جلفا", runBlocking { AppContainer.session.location.first()?.neighborhood })
    }

    @Test
    fun neighborhoodsOfACityNoLongerChosenNeverReplaceTheList() {
        TestApp.signIn()
        // There is one deferred per city id, created by whichever comes first, reply or request. A
        // reply can therefore be given before or after the view model asks for it.
        val replies = mutableMapOf<Long, CompletableDeferred<NetworkResult<List<NeighborhoodDto>>>>()
        fun reply(cityId: Long, name: String) = replies.getOrPut(cityId) { CompletableDeferred() }
            .complete(NetworkResult.Success(listOf(NeighborhoodDto(cityId * 10, name))))
        // Every call goes to the real repository except two. Cities are fixed to Tehran, and
        // neighbourhood requests wait until the test completes that city's deferred.
        val repository = object : TorreriaRepository by AppContainer.repository {
            override suspend fun getCities(token: String) = NetworkResult.Success(listOf(CityDto(1, "تهران")))
            override suspend fun getNeighborhoods(cityId: Long, token: String, query: String) =
                replies.getOrPut(cityId) { CompletableDeferred() }.await()
        }
        val viewModel = SearchViewModel(repository)
        val looper = shadowOf(Looper.getMainLooper())
        // Idling the main looper first runs whatever the view model has queued, so the list read
        // afterwards reflects every reply given so far.
        fun neighborhoods() = looper.idle().let { viewModel.state.value.neighborhoods.map { it.name } }
        // Drains work queued while creating the view model, so the steps below start from a quiet
        // looper.
        looper.idle()

        // The dialog's first load, for Tehran, answers after Esfahan was picked.
        viewModel.openLocationDialog()
        viewModel.selectCity(CityDto(2, "اصفهان"))
        reply(2, "جلفا")
        reply(1, "ونک")
        // Esfahan's reply is given first and Tehran's late one after it; the list must stay on
        // Esfahan's.
        assertEquals(listOf("جلفا"), neighborhoods())

        // Shiraz, picked first, answers after Esfahan.
        viewModel.selectCity(CityDto(3, "شیراز"))
        // Esfahan's deferred was completed above and stays completed, so picking it again answers
        // at once. Shiraz waits until its reply below, which must then be ignored.
        viewModel.selectCity(CityDto(2, "اصفهان"))
        reply(3, "ارم")
        assertEquals(listOf("جلفا"), neighborhoods())

        // A search typed for Tehran is still in its debounce when Esfahan is picked.
        viewModel.selectCity(CityDto(1, "تهران"))
        viewModel.searchNeighborhoods("و")
        viewModel.selectCity(CityDto(2, "اصفهان"))
        // Advancing the looper 300 ms lets any pending debounced search run; it must not overwrite
        // Esfahan's list.
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(listOf("جلفا"), neighborhoods())
    }

    @Test
    fun categoriesOpenTheMapFilteredByTheChosenCategory() {
        TestApp.signIn()
        val scenario = TestApp.launch()
        compose.waitForText("رستوران")
        compose.onNodeWithText("رستوران").performClick()
        compose.waitForText("فست فود")
        compose.onNodeWithText("فست فود").performClick()
        compose.onNodeWithText("تایید و ادامه").performClick()
        compose.waitForPins(scenario, "برگر ونک")

        compose.onNodeWithText("خانه").performClick()
        compose.waitForText("کافه")
        // A top-level category opens the map directly here. The backend counts a business whether
        // it is filed under the category itself or under one of its children.
        compose.onNodeWithText("کافه").performClick()
        compose.waitForPins(scenario, "کافه ونک")
    }

    @Test
    fun aFailedRequestShowsTheFirstErrorAndKeepsTheOtherLists() {
        TestApp.signIn()
        runBlocking {
            val session = AppContainer.session
            // The stored location pairs city 1 with neighbourhood 21. The backend's place check
            // rejects that pair with the message awaited below, so requests that check it fail
            // while the other lists still load.
            session.updateLocation(UpdateLocationResponse(1, "تهران", 21, "جلفا", "آزمون", "09390000000"))
        }
        TestApp.launch()
        compose.waitForText("محله در این شهر نیست.")
        assertTrue(has("برگر ونک") && has("رستوران") && has("تلاش مجدد"))
    }
}
