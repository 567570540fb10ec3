/*
 * Shows FollowedBusinessesViewModel's UiState as a spinner, an error with retry, an empty message
 * or a list of BusinessCards. Tapping a card stores that business locally and opens
 * BusinessDetailsDialog over the screen. Changes made in the dialog go back through
 * viewModel.update, and the list redraws from the state that update emits.
 */
package com.torreria.presentation.favorites

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torreria.business.BusinessEntity
import com.torreria.presentation.common.UiState
import com.torreria.presentation.components.BusinessCard
import com.torreria.presentation.map.BusinessDetailsDialog

/**
 * The businesses the user follows; unfollowing one in its details removes it from the list.
 */
@Composable
fun BookmarkedBusinessesScreen(viewModel: FollowedBusinessesViewModel) {
    val state by viewModel.state.collectAsState()
    // Holds the business tapped in the list; null means no dialog. It is kept in remember, not in
    // the view model, so it is lost when the screen is recreated.
    var opened by remember { mutableStateOf<BusinessEntity?>(null) }

    Scaffold(topBar = ComposableSingletonsBookmarkedBusinessesScreen.topBarContent) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            // Copying state into current lets the branches smart-cast to read message and data,
            // which a delegated property does not allow.
            when (val current = state) {
                UiState.Loading -> CircularProgressIndicator()
                is UiState.Error -> Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(current.message, color = MaterialTheme.colorScheme.error)
                    // Retry only calls refresh; the screen then follows whatever state the view
                    // model emits.
                    Button(onClick = { viewModel.refresh() }, content = ComposableSingletonsBookmarkedBusinessesScreen.retryButtonContent)
                }
                is UiState.Success -> if (current.data.isEmpty()) {
                    Text("هنوز کسب‌وکاری را دنبال نکرده‌اید.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                } else {
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Rows are keyed by business id, so the other rows keep their identity
                        // when one leaves the list.
                        items(current.data, key = { it.id }) { business ->
                            BusinessCard(business, onClick = { opened = business })
                        }
                    }
                }
            }
        }
    }
    // Drawn after the Scaffold so it sits on top. Unlike HomeScreen, opened is not replaced on
    // change; the changed business goes only to the view model.
    opened?.let { business ->
        BusinessDetailsDialog(business, onDismiss = { opened = null }, onBusinessChanged = viewModel::update)
    }
}
