/*
 * Builds the home tab from two view models. HomeViewModel supplies the feed of categories,
 * sliders, featured and recent businesses; SearchViewModel supplies the query, its results and the
 * location picker's state. A non-blank query replaces the feed with search results; otherwise the
 * feed shows, with any load error above it. Chips and slides either open the map through
 * onSearchClick, narrow a parent category in ChildCategorySelectionScreen, follow a link, or open
 * a business in BusinessDetailsDialog. Featured rows and slides report impressions as they enter
 * composition, and saving a location refreshes the feed.
 */
package com.torreria.presentation.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torreria.business.BusinessEntity
import com.torreria.domain.model.CategoryEntity
import com.torreria.domain.model.HomeSlider
import com.torreria.domain.model.SliderActionType
import com.torreria.presentation.category.ChildCategorySelectionScreen
import com.torreria.presentation.components.BusinessCard
import com.torreria.presentation.components.RemoteImage
import com.torreria.presentation.map.BusinessDetailsDialog
import com.torreria.presentation.home.ComposableSingletonsHomeScreen as Fixed

/**
 * Home: the user's city and neighbourhood, search, and the feed of categories, sliders, featured
 * and recent businesses. [onSearchClick] opens the map, filtered by a category id when one is given.
 */
@Composable
fun HomeScreen(
    onSearchClick: (Long?) -> Unit,
    homeViewModel: HomeViewModel = viewModel { HomeViewModel() },
    searchViewModel: SearchViewModel = viewModel { SearchViewModel() },
) {
    val home by homeViewModel.state.collectAsState()
    val search by searchViewModel.state.collectAsState()
    // The business shown in the details dialog; null means no dialog. The dialog's
    // onBusinessChanged writes back here, so edits show on the next recomposition.
    var opened by remember { mutableStateOf<BusinessEntity?>(null) }
    // Set when a chip whose category has children is tapped; while set, the whole screen is
    // replaced by the child picker.
    var parentCategory by remember { mutableStateOf<CategoryEntity?>(null) }
    // Read here because openSlider is a plain function and cannot read composition locals.
    val uriHandler = LocalUriHandler.current

    // While the picker shows, system back closes it instead of leaving home. The early return
    // below keeps the search field, feed and both dialogs out of composition, but opened and the
    // view models keep their values.
    parentCategory?.let { parent ->
        BackHandler { parentCategory = null }
        // Confirming clears the picker before opening the map filtered by the chosen child's id.
        ChildCategorySelectionScreen(parent, onBack = { parentCategory = null }, onConfirm = { child ->
            parentCategory = null
            onSearchClick(child.id)
        })
        return
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            // Tapping the header opens the location dialog through the search view model.
            Row(
                Modifier.fillMaxWidth().clickable { searchViewModel.openLocationDialog() }.padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Default.Place, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                // Shown as city and neighbourhood joined by "، ". With no location yet, the text
                // is empty.
                Text(
                    search.location?.let { "${it.city}، ${it.neighborhood}" }.orEmpty(),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(start = 8.dp),
                )
            }
            // Each keystroke goes straight to search. The clear button appears only for a
            // non-empty query and sends "", which brings back the feed.
            OutlinedTextField(
                value = search.query,
                onValueChange = searchViewModel::search,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                placeholder = Fixed.searchPlaceholderContent,
                leadingIcon = Fixed.searchIconContent,
                trailingIcon = if (search.query.isEmpty()) null else {
                    { IconButton(onClick = { searchViewModel.search("") }, content = Fixed.clearSearchIconContent) }
                },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
            )
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                when {
                    // The check is isNotBlank while the clear button checks isEmpty, so a query of
                    // only spaces keeps the feed on screen with the clear button still shown.
                    search.query.isNotBlank() -> when {
                        // Loading wins over error and error over an empty list, so a stale error
                        // is hidden while a new search runs.
                        search.isLoading -> CircularProgressIndicator()
                        search.error != null -> ErrorRetry(search.error!!) {
                            Button(onClick = searchViewModel::retry, content = Fixed.searchRetryButtonContent)
                        }
                        search.results.isEmpty() -> Text("کسب‌وکاری یافت نشد.")
                        else -> LazyColumn(Modifier.fillMaxSize()) {
                            // A featured result records an impression each time its row enters
                            // composition, so scrolling it out and back in records again.
                            items(search.results, key = { it.id }) { business ->
                                if (business.isFeatured) {
                                    LaunchedEffect(business.id) { searchViewModel.recordFeaturedImpression(business.id) }
                                }
                                BusinessCard(business, onClick = { opened = business })
                            }
                        }
                    }
                    // Reached only with a blank query, since search results take precedence over
                    // the feed.
                    home.isLoading -> CircularProgressIndicator()
                    else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
                        // A feed error becomes the first row instead of replacing the feed, so
                        // whatever categories and businesses are in state still show below it.
                        home.error?.let { error ->
                            item {
                                ErrorRetry(error) { Button(onClick = homeViewModel::refresh, content = Fixed.homeRetryButtonContent) }
                            }
                        }
                        item {
                            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // A leaf category opens the map filtered by its id; one with
                                // children opens the child picker.
                                items(home.categories, key = { it.id }) { category ->
                                    AssistChip(
                                        onClick = {
                                            if (category.children.isEmpty()) onSearchClick(category.id) else parentCategory = category
                                        },
                                        label = { Text(category.name) },
                                    )
                                }
                            }
                        }
                        item {
                            LazyRow(contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                // Each slide records an impression as it is composed, which in a
                                // LazyRow means as it scrolls into view.
                                items(home.sliders, key = { it.id }) { slider ->
                                    LaunchedEffect(slider.id) { homeViewModel.recordSliderImpression(slider.id) }
                                    RemoteImage(
                                        slider.imageUrl,
                                        Modifier.size(280.dp, 140.dp).clip(RoundedCornerShape(14.dp)).clickable {
                                            // The click is recorded before acting on it, even for
                                            // slides whose action then does nothing.
                                            homeViewModel.recordSliderClick(slider.id)
                                            // openBusiness sets opened, so a BUSINESS slide ends
                                            // in the same details dialog as a card tap.
                                            openSlider(slider, homeViewModel, onSearchClick, uriHandler::openUri) { opened = it }
                                        },
                                        contentDescription = "اسلاید ${slider.id}",
                                    )
                                }
                            }
                        }
                        item {
                            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text("کسب‌وکارهای ویژه", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                                // More opens the map with no category filter.
                                TextButton(onClick = { onSearchClick(null) }, content = Fixed.moreButtonContent)
                            }
                        }
                        // Keys are prefixed so one business can be both featured and recent
                        // without a duplicate key: id 7 gives "featured-7" and "recent-7".
                        items(home.featuredBusinesses, key = { "featured-${it.id}" }) { business ->
                            LaunchedEffect(business.id) { homeViewModel.recordFeaturedImpression(business.id) }
                            BusinessCard(business, onClick = { opened = business })
                        }
                        item {
                            Text(
                                "تازه‌ترین کسب‌وکارها",
                                style = MaterialTheme.typography.titleMedium,
                                modifier = Modifier.padding(16.dp),
                            )
                        }
                        // Recent rows record no impression.
                        items(home.recentBusinesses, key = { "recent-${it.id}" }) { business ->
                            BusinessCard(business, onClick = { opened = business })
                        }
                    }
                }
            }
        }
        // Placed last in the Box so the overlay covers the whole column. A successful save
        // refreshes the home feed.
        if (search.isLocationDialogVisible) LocationDialog(search, searchViewModel, onSaved = homeViewModel::refresh)
    }
    // Here onBusinessChanged replaces opened, so the dialog is recomposed with the updated
    // business.
    opened?.let { business -> BusinessDetailsDialog(business, onDismiss = { opened = null }, onBusinessChanged = { opened = it }) }
}

/**
 * Acts on a tapped slide by its action type.
 */
private fun openSlider(
    slider: HomeSlider,
    viewModel: HomeViewModel,
    onSearchClick: (Long?) -> Unit,
    openLink: (String) -> Unit,
    openBusiness: (BusinessEntity) -> Unit,
) {
    // A slide without a target does nothing, whatever its action type.
    val target = slider.target ?: return
    when (slider.actionType) {
        // For BUSINESS and CATEGORY, the target must parse as a Long: "12" opens id 12, while
        // "abc" gives null and nothing happens.
        SliderActionType.BUSINESS -> target.toLongOrNull()?.let { viewModel.openSliderBusiness(it, openBusiness) }
        SliderActionType.CATEGORY -> target.toLongOrNull()?.let(onSearchClick)
        // EXTERNAL passes the raw target string to the platform's uri handler.
        SliderActionType.EXTERNAL -> openLink(target)
        // NONE slides are still tappable, but only the click is recorded.
        SliderActionType.NONE -> Unit
    }
}

/**
 * Stacks an error message over a retry control chosen by the caller, so search and feed errors
 * share one layout.
 */
@Composable
private fun ErrorRetry(message: String, retry: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(message, color = MaterialTheme.colorScheme.error)
        retry()
    }
}

@Composable
private fun LocationDialog(state: SearchUiState, viewModel: SearchViewModel, onSaved: () -> Unit) {
    // The city menu's open flag is local, so it starts closed each time the dialog enters
    // composition.
    var cityMenuOpened by remember { mutableStateOf(false) }
    // Drawn over the screen rather than in a dialog window: text fields in a separate window keep
    // Robolectric's compose from ever becoming idle.
    BackHandler(onBack = viewModel::closeLocationDialog)
    Box(Modifier.fillMaxSize()) {
        // The scrim fills the screen and closes the dialog when tapped. The Surface is placed
        // after it so it draws on top.
        Box(Modifier.matchParentSize().background(Color.Black.copy(alpha = 0.4f)).clickable(onClick = viewModel::closeLocationDialog))
        Surface(Modifier.align(Alignment.Center).padding(24.dp), shape = MaterialTheme.shapes.large, color = MaterialTheme.colorScheme.surface) {
            Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                ProvideTextStyle(MaterialTheme.typography.titleLarge, Fixed.locationDialogTitleContent)
                Box {
                    OutlinedTextField(
                        value = state.selectedCity?.name.orEmpty(),
                        onValueChange = {},
                        modifier = Modifier.fillMaxWidth(),
                        readOnly = true,
                        label = Fixed.cityLabelContent,
                        placeholder = Fixed.cityPlaceholderContent,
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(cityMenuOpened) },
                    )
                    // A transparent box over the read-only field catches taps and opens the city
                    // menu.
                    Box(Modifier.matchParentSize().clickable { cityMenuOpened = true })
                    // Choosing a city closes the menu before telling the view model.
                    DropdownMenu(expanded = cityMenuOpened, onDismissRequest = { cityMenuOpened = false }) {
                        state.cities.forEach { city ->
                            DropdownMenuItem(text = { Text(city.name) }, onClick = {
                                cityMenuOpened = false
                                viewModel.selectCity(city)
                            })
                        }
                    }
                }
                OutlinedTextField(
                    value = state.neighborhoodQuery,
                    onValueChange = viewModel::searchNeighborhoods,
                    modifier = Modifier.fillMaxWidth(),
                    label = Fixed.neighborhoodLabelContent,
                    placeholder = Fixed.neighborhoodPlaceholderContent,
                    singleLine = true,
                )
                // Neighbourhood suggestions show only while none is selected.
                if (state.selectedNeighborhood == null) {
                    state.neighborhoods.forEach { neighborhood ->
                        Text(
                            neighborhood.name,
                            modifier = Modifier.fillMaxWidth().clickable { viewModel.selectNeighborhood(neighborhood) }.padding(8.dp),
                        )
                    }
                }
                // One spinner covers both loading location options and saving.
                if (state.isLocationLoading || state.isLocationSaving) {
                    CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                }
                // The retry button goes to retryLocationAction whatever step produced the error.
                state.locationError?.let { error ->
                    Text(error, color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = viewModel::retryLocationAction, content = Fixed.locationRetryButtonContent)
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = viewModel::closeLocationDialog, content = Fixed.cancelButtonContent)
                    // Save stays disabled until a neighbourhood is chosen and while a save is
                    // running. onSaved is passed along to saveLocation.
                    Button(
                        onClick = { viewModel.saveLocation(onSaved) },
                        enabled = state.selectedNeighborhood != null && !state.isLocationSaving,
                    ) { Text("ذخیره") }
                }
            }
        }
    }
}
