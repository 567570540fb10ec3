/*
 * Shows businesses as map pins from `MapViewModel` state, with a loading spinner and an error card
 * with retry drawn on top. Tapping a pin selects its business, and a selected business opens
 * `BusinessDetailsDialog`. Follow changes from the dialog flow back through `updateBusiness`.
 */
package com.torreria.presentation.map

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torreria.platform.map.MapComponent

/**
 * The neighbourhood's businesses as pins, filtered by [categoryId] when one is given; a pin opens
 * its business's details.
 */
@Composable
fun MapScreen(categoryId: Long?, viewModel: MapViewModel = viewModel { MapViewModel() }) {
    // Reloads whenever `categoryId` changes, including a change to `null`.
    LaunchedEffect(categoryId) { viewModel.load(categoryId) }
    val state by viewModel.state.collectAsState()
    // Remembered per view model, so the retry button gets the same action object on every
    // recomposition.
    val refresh = remember(viewModel) { MapScreenRefreshAction(viewModel) }

    Box(Modifier.fillMaxSize()) {
        MapComponent(
            modifier = Modifier.fillMaxSize(),
            businesses = state.businesses,
            onMarkerClick = { viewModel.select(it) },
        )
        // Drawn over the map, so the pins stay visible while loading.
        if (state.isLoading) CircularProgressIndicator(Modifier.align(Alignment.Center))
        state.error?.let { error ->
            Card(Modifier.fillMaxWidth().padding(16.dp).align(Alignment.TopCenter)) {
                Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(error, color = MaterialTheme.colorScheme.error)
                    Button(onClick = refresh, content = ComposableSingletonsMapScreen.retryButtonContent)
                }
            }
        }
    }
    // The dialog shows while a business is selected; dismissing it clears the selection.
    state.selectedBusiness?.let { business ->
        BusinessDetailsDialog(business, onDismiss = { viewModel.select(null) }, onBusinessChanged = viewModel::updateBusiness)
    }
}
