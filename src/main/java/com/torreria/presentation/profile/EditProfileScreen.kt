/*
 * Renders a profile editing form seeded from the session's stored location, and sends the chosen
 * name, city and neighborhood to saveProfile. The screen waits on the view model's session for
 * both a location and a token before building any state. One effect loads the city list. A second
 * effect reruns whenever the cities, the selected city or the neighborhood search text change, and
 * loads the matching neighborhoods. Together they drive a shared isLoading flag that disables
 * saving. Picking a city clears the neighborhood, and a neighborhood counts only when picked from
 * its menu, so a save needs both ids to be at least 1.
 */
package com.torreria.presentation.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torreria.data.remote.ApiCall
import com.torreria.domain.model.CityDto
import com.torreria.domain.model.NeighborhoodDto
import com.torreria.domain.model.NetworkResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun EditProfileScreen(onBack: () -> Unit, viewModel: ProfileViewModel = viewModel { ProfileViewModel() }) {
    val session = viewModel.sessionState.collectAsStateWithLifecycle()
    val location = session.value.location
    val token = session.value.token

    // Until the session supplies both a location and a token, the screen shows only a spinner;
    // none of the state below is created and neither request runs.
    if (location == null || token == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }

    // Keyed on location, so these seven fields are rebuilt from the stored values whenever the
    // session publishes a different location, dropping unsaved edits; the menu flags, lists,
    // loading flag and error below keep their values across such a change.
    var name by remember(location) { mutableStateOf(location.name) }
    var cityId by remember(location) { mutableStateOf(location.cityId) }
    var neighborhoodId by remember(location) { mutableStateOf(location.neighborhoodId) }
    var city by remember(location) { mutableStateOf(location.city) }
    var neighborhood by remember(location) { mutableStateOf(location.neighborhood) }
    // The search text starts as the current neighborhood name, so the first neighborhood request
    // is filtered by it.
    var neighborhoodSearch by remember(location) { mutableStateOf(location.neighborhood) }
    var phoneNumber by remember(location) { mutableStateOf(location.phoneNumber) }
    var cityMenuOpened by remember { mutableStateOf(false) }
    var neighborhoodMenuOpened by remember { mutableStateOf(false) }
    var cities by remember { mutableStateOf(emptyList<CityDto>()) }
    var neighborhoods by remember { mutableStateOf(emptyList<NeighborhoodDto>()) }
    // Starts true and is cleared only when the neighborhood request finishes or a request fails; a
    // successful city load alone leaves it set, so the save button stays disabled until
    // neighborhoods arrive.
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Incrementing this is the only way to rerun the city request, and as a key it also restarts
    // the neighborhood effect.
    var retryTrigger by remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(retryTrigger) {
        isLoading = true
        // On success isLoading is left set; the new list changes the cities key, which restarts
        // the neighborhood effect, and that run clears the flag.
        when (val result = ApiCall.getCities(token)) {
            is NetworkResult.Success -> cities = result.data
            is NetworkResult.Error -> {
                errorMessage = result.message
                isLoading = false
            }
        }

    }
    // Debounced neighborhood search for the selected city; retry re-runs it even when the cities
    // come back unchanged.
    LaunchedEffect(cities,cityId,neighborhoodSearch,retryTrigger) {
        isLoading = true
        // Each keystroke in the neighborhood field changes a key and cancels this coroutine during
        // the wait, so typing three letters quickly sends one request for all three rather than
        // three requests.
        delay(300)
        // If the city list has not arrived yet this run ends here with isLoading still true; the
        // run restarted by the list's arrival does the fetch.
        if (cities.isEmpty()) return@LaunchedEffect

        // cityId is the current selection, so right after a new city is picked this asks for that
        // city with an empty search, returning its full list.
        when (val result = ApiCall.getNeighborhoods(cityId, token, neighborhoodSearch)) {
            is NetworkResult.Success -> {
                neighborhoods = result.data
                isLoading = false
            }
            is NetworkResult.Error   -> {
                errorMessage = result.message
                isLoading = false
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Back only calls onBack; nothing is saved.
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Default.ArrowBack,null) }
            Text("ویرایش پروفایش", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(12.dp))


        // Retry clears the error and bumps the trigger; a request that fails again shows it anew.
        errorMessage?.let {
            Spacer(Modifier.height(12.dp))
            // Validation messages from the save button also appear here, with the same retry
            // button, which then reruns both requests.
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            TextButton(onClick = { errorMessage = null; retryTrigger++
                                 }) {
                Text("تلاش مجدد")
            }
        }

        Spacer(Modifier.height(24.dp))
        // An 80 dp box with 40 dp corners, half its size, is clipped to a circle.
        Box(modifier = Modifier.size(80.dp).clip(RoundedCornerShape(40.dp))
                .background(MaterialTheme.colorScheme.primaryContainer),
            contentAlignment = Alignment.Center
        ) { Icon(Icons.Default.Person, null, modifier = Modifier.size(45.dp), tint = MaterialTheme.colorScheme.primary) }

        Spacer(Modifier.height(24.dp))
        // The phone number is display only: the field is disabled with a no-op change handler, and
        // the disabled colors are overridden so the text stays readable.
        OutlinedTextField(
            value = phoneNumber, onValueChange = {  },
            modifier = Modifier.fillMaxWidth(),
            enabled = false, label = { Text("شماره تلفن") },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = MaterialTheme.colorScheme.onSurface,
                disabledBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f),
                disabledLabelColor = MaterialTheme.colorScheme.onSurfaceVariant
            )
        )
        Spacer(Modifier.height(16.dp))


        // Free text; the save check rejects only the empty string.
        OutlinedTextField(
            value = name, onValueChange = { name = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("نام") },
            singleLine = true,
            shape = RoundedCornerShape(12.dp)
        )
        Spacer(Modifier.height(16.dp))


        // The city field is read-only and anchored as non-editable, so the city changes only
        // through the menu below.
        ExposedDropdownMenuBox(expanded = cityMenuOpened, onExpandedChange = { cityMenuOpened = !cityMenuOpened }, modifier = Modifier.fillMaxWidth()) {
            OutlinedTextField(
                value = city, onValueChange = { },
                modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
                readOnly = true,
                label = { Text("شهر") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(cityMenuOpened) },
                shape = RoundedCornerShape(12.dp)
            )
            ExposedDropdownMenu(
                expanded = cityMenuOpened,
                onDismissRequest = { cityMenuOpened = false }
            ) {
                cities.forEach {
                    // Choosing a city resets the neighborhood id to 0 and its name and search text
                    // to empty, so a neighborhood from the previous city can't be saved; the
                    // changed cityId and search restart the neighborhood request for the new city.
                    DropdownMenuItem(text = { Text(it.name) }, onClick = {
                        cityId       = it.id
                        city = it.name
                        neighborhoodId = 0
                        neighborhood = ""
                        neighborhoodSearch = ""
                        cityMenuOpened = false
                    })
                }
            }
        }
        Spacer(Modifier.height(16.dp))


        ExposedDropdownMenuBox(expanded = neighborhoodMenuOpened, onExpandedChange = { neighborhoodMenuOpened = !neighborhoodMenuOpened }, modifier = Modifier.fillMaxWidth()) {
            // Typing clears the chosen neighborhood and its id and opens the menu, so the typed
            // text is only a filter; a neighborhood counts as chosen only after an item below is
            // clicked.
            OutlinedTextField(
                value = neighborhoodSearch,
                onValueChange = {
                    neighborhoodSearch = it
                    neighborhood = ""
                    neighborhoodId = 0
                    neighborhoodMenuOpened = true
                },
                modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryEditable).fillMaxWidth(),
                readOnly = false,
                label  = { Text("محله") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(neighborhoodMenuOpened) },
                shape  = RoundedCornerShape(12.dp)
            )
            ExposedDropdownMenu(
                expanded = neighborhoodMenuOpened,
                onDismissRequest = { neighborhoodMenuOpened = false }
            ) {
                // Items come from the last finished request, so during the 300 ms wait the menu
                // still lists results for the previous search text.
                neighborhoods.forEach { neighborhoodDto ->
                    DropdownMenuItem(
                        text = { Text(neighborhoodDto.name) },
                        onClick = {
                            neighborhoodId = neighborhoodDto.id
                            neighborhood = neighborhoodDto.name
                            neighborhoodSearch = neighborhoodDto.name
                            neighborhoodMenuOpened = false
                        })
                }
            }
        }
        Spacer(Modifier.height(32.dp))



        // Validation runs before the loading flag is set, and on failure only an error is shown.
        // Otherwise the button is disabled and saveProfile receives getters and setters rather
        // than values; since the lambdas read the delegated state on each call, saveProfile sees
        // the current selection and can clear the loading flag or set an error itself.
        Button(
            onClick = {
                if (cityId < 1 || neighborhoodId < 1 || name.isEmpty()) { errorMessage = "لطفاً ابتدا شهر و محله خود را انتخاب کنید."; return@Button }
                isLoading = true
                scope.launch { saveProfile(token, viewModel,
                    { cityId }, { neighborhoodId }, { name }, { isLoading = it }, { errorMessage = it }) }
            },
            modifier = Modifier.fillMaxWidth().height(48.dp), shape = MaterialTheme.shapes.medium,
            enabled = !isLoading

        ) { Text("ذخیره تغییرات") }
    }
}
