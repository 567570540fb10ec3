/*
 * Collects a new account's first location: city, neighbourhood and the user's name. Cities load
 * when the screen enters composition and again on each retry. Picking a city cancels any earlier
 * city load and pending search, then loads that city's neighbourhoods. Typing in the neighbourhood
 * field runs a search after a 300 ms pause. Saving passes the chosen values to `updateLocation`
 * together with `onSaved`. The screen's values live in `MutableState` holders that are handed to
 * these helper functions, and every job runs in the composition's scope, so all of them are
 * cancelled when the screen leaves.
 */
package com.torreria.presentation.location

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torreria.R
import com.torreria.data.remote.ApiCall
import com.torreria.domain.model.CityDto
import com.torreria.domain.model.NeighborhoodDto
import com.torreria.domain.model.NetworkResult
import com.torreria.domain.model.UpdateLocationResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The first location of a new account: city, neighbourhood (searched) and the user's name.
 */
@Composable
fun LocationSelectionScreen(token: String, onSaved: (UpdateLocationResponse) -> Unit) {
    // Keyed by token, so a different token gets its own view model instance; this screen reads
    // only its `token`.
    val viewModel = viewModel(key = token) { LocationSelectionViewModel(token) }
    // These holders are kept as `MutableState` rather than delegated properties because the
    // holders themselves are passed to the fetch, search and save helpers.
    val cities = remember { mutableStateOf(emptyList<CityDto>()) }
    val selectedCity = remember { mutableStateOf<CityDto?>(null) }
    val neighborhoods = remember { mutableStateOf(emptyList<NeighborhoodDto>()) }
    val selectedNeighborhood = remember { mutableStateOf<NeighborhoodDto?>(null) }
    val name = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val isSaving = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    var neighborhoodQuery by remember { mutableStateOf("") }
    var cityMenuOpened by remember { mutableStateOf(false) }
    // Incrementing this restarts the `LaunchedEffect` below, which is how the retry button
    // reloads.
    var retryTrigger by remember { mutableIntStateOf(0) }
    // The two job handles are kept so a later city pick or keystroke can cancel work that is still
    // running.
    var searchJob by remember { mutableStateOf<Job?>(null) }
    var cityJob by remember { mutableStateOf<Job?>(null) }
    val scope = rememberCoroutineScope()

    // Runs once on entry and again for each new `retryTrigger` value; a restart cancels the run
    // still in progress.
    LaunchedEffect(retryTrigger) {
        isLoading.value = true
        when (val result = ApiCall.getCities(viewModel.token)) {
            is NetworkResult.Success -> cities.value = result.data
            is NetworkResult.Error -> errorMessage.value = result.message
        }
        // The flag is cleared before the neighbourhood reload, which receives `isLoading` itself.
        isLoading.value = false
        // On the first run no city is chosen, so this is skipped. After a retry it also reloads
        // the chosen city's neighbourhoods, so one retry button covers both a failed city load and
        // a failed neighbourhood load.
        selectedCity.value?.let { fetchNeighborhoodsForCity(it, viewModel.token, isLoading, neighborhoods, errorMessage) }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Image(painterResource(R.drawable.torreria_logo), contentDescription = null, modifier = Modifier.size(72.dp))
        Text("محل زندگی خود را انتخاب کنید", style = MaterialTheme.typography.headlineSmall)

        ExposedDropdownMenuBox(expanded = cityMenuOpened, onExpandedChange = { cityMenuOpened = it }) {
            // The field is read-only with a no-op `onValueChange`, and shows an empty string until
            // a city is picked.
            OutlinedTextField(
                value = selectedCity.value?.name.orEmpty(),
                onValueChange = {},
                modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
                readOnly = true,
                label = { Text("شهر") },
                placeholder = { Text("انتخاب شهر") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(cityMenuOpened) },
                shape = RoundedCornerShape(12.dp),
            )
            ExposedDropdownMenu(expanded = cityMenuOpened, onDismissRequest = { cityMenuOpened = false }) {
                // One menu item per loaded city; an empty or failed city list leaves the menu
                // empty. A pick clears the neighbourhood, query and error, so a neighbourhood from
                // the previous city cannot be saved with the new one.
                cities.value.forEach { city ->
                    DropdownMenuItem(text = { Text(city.name) }, onClick = {
                        cityMenuOpened = false
                        selectedCity.value = city
                        selectedNeighborhood.value = null
                        neighborhoodQuery = ""
                        errorMessage.value = null
                        // Replaces an earlier city's load and a pending search, so neither lands on this city.
                        searchJob?.cancel()
                        cityJob?.cancel()
                        cityJob = scope.launch { fetchNeighborhoodsForCity(city, viewModel.token, isLoading, neighborhoods, errorMessage) }
                    })
                }
            }
        }

        // Each keystroke clears the selection and restarts the debounce. For example, typing "a"
        // then "ab" within 300 ms cancels the "a" job during its delay, so only "ab" is searched.
        OutlinedTextField(
            value = neighborhoodQuery,
            onValueChange = { query ->
                neighborhoodQuery = query
                selectedNeighborhood.value = null
                searchJob?.cancel()
                searchJob = scope.launch {
                    // Cancellation during this delay is what drops the superseded queries.
                    delay(300)
                    searchNeighborhoods(viewModel.token, query, selectedCity, neighborhoods, errorMessage)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = selectedCity.value != null,
            label = { Text("محله") },
            placeholder = { Text("جستجوی محله") },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )
        // Results show only while a city is chosen and no neighbourhood is picked, so a pick hides
        // the list.
        if (selectedCity.value != null && selectedNeighborhood.value == null) {
            neighborhoods.value.forEach { neighborhood ->
                Text(
                    neighborhood.name,
                    modifier = Modifier.fillMaxWidth().clickable {
                        selectedNeighborhood.value = neighborhood
                        // Setting the query directly does not go through `onValueChange`, so no
                        // new search starts and the selection is not cleared.
                        neighborhoodQuery = neighborhood.name
                    }.padding(12.dp),
                )
            }
        }

        OutlinedTextField(
            value = name.value,
            onValueChange = { name.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("نام") },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
        )

        // Retrying clears the message and bumps `retryTrigger`, which reloads the cities and, if a
        // city is chosen, its neighbourhoods.
        errorMessage.value?.let {
            Text(it, color = MaterialTheme.colorScheme.error)
            TextButton(onClick = {
                errorMessage.value = null
                retryTrigger++
            }) { Text("تلاش مجدد") }
        }

        // The spinner replaces the save button while loading or saving, so a second save cannot be
        // started from here.
        if (isSaving.value || isLoading.value) {
            CircularProgressIndicator()
        } else {
            // Enabled only with a picked neighbourhood and a non-blank name. A picked
            // neighbourhood implies a city, because a city change resets it. For example, a name
            // of "  " keeps the button disabled.
            Button(
                onClick = {
                    isSaving.value = true
                    errorMessage.value = null
                    scope.launch {
                        // `isSaving` was set before this launch, so the spinner appears on the
                        // next frame even before the request begins.
                        updateLocation(viewModel.token, onSaved, selectedCity, selectedNeighborhood, name, isSaving, errorMessage)
                    }
                },
                enabled = selectedNeighborhood.value != null && name.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = MaterialTheme.shapes.medium,
            ) { Text("ذخیره و ادامه") }
        }
    }
}
