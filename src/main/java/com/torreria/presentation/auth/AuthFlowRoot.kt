/*
 * Renders the sign-in screens from a step held in AuthViewModel's state, with the view model
 * scoped to the flow's own composition. The phone and code steps share AuthForm's scrolling
 * column, which has the logo above and the error line below. Their buttons turn into a spinner
 * while loading. The location step hands over to LocationSelectionScreen with the step's token.
 * User actions go one way to the view model (sendOtp, verifyOtp, editPhoneNumber,
 * completeLocation), and the UI follows whatever step its state flow emits next.
 */
package com.torreria.presentation.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torreria.R
import com.torreria.presentation.location.LocationSelectionScreen

/**
 * The sign-in flow: phone number, the SMS code, then the first location of a new account. Once the
 * session is saved, App moves on to the main screen by itself.
 */
@Composable
fun AuthFlowRoot() {
    // The flow's state lives while it is shown: after a logout it starts again at the phone step.
    val owner = remember { object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() } }
    // Clearing the store when the flow leaves composition clears the AuthViewModel too, so its
    // state and coroutines do not outlive the flow.
    DisposableEffect(owner) { onDispose { owner.viewModelStore.clear() } }
    // The factory runs only when owner's store has no AuthViewModel yet, so recompositions reuse
    // the same instance.
    val viewModel = viewModel(owner) { AuthViewModel() }
    val state by viewModel.state.collectAsState()
    // Binding step lets the Otp and Location branches read step.phone and step.token without a
    // cast.
    when (val step = state.step) {
        AuthStep.Phone -> AuthForm(state) {
            // Seeded from state.phoneNumber when this branch enters composition. The remember has
            // no key, so later changes to state.phoneNumber do not overwrite what the user is
            // typing.
            var phone by remember { mutableStateOf(state.phoneNumber) }
            Text("ورود به برنامه", style = MaterialTheme.typography.headlineSmall)
            OutlinedTextField(
                value = phone,
                onValueChange = { phone = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("شماره موبایل") },
                placeholder = { Text("09xxxxxxxxx") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                shape = RoundedCornerShape(12.dp),
            )
            // Passes the locally edited text, which state.phoneNumber does not track.
            AuthButton("ارسال کد تایید", state.isLoading) { viewModel.sendOtp(phone) }
        }
        is AuthStep.Otp -> AuthForm(state) {
            // A fresh field for each code sent.
            var code by remember(state.otpVersion) { mutableStateOf("") }
            Text("کد ۴ رقمی ارسال‌شده به ${step.phone} را وارد کنید", style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(
                value = code,
                onValueChange = { code = it.filter(Char::isDigit).take(4) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("کد تایید") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                shape = RoundedCornerShape(12.dp),
            )
            // Sends the phone the code was sent to, taken from the step, together with the code as
            // typed, which may be shorter than 4 digits.
            AuthButton("ورود", state.isLoading) { viewModel.verifyOtp(step.phone, code) }
            // Leaving this branch drops the code field. On return to the phone step, the number
            // field is seeded again from state.phoneNumber.
            TextButton(onClick = viewModel::editPhoneNumber) { Text("ویرایش شماره") }
        }
        is AuthStep.Location -> LocationSelectionScreen(step.token, onSaved = viewModel::completeLocation)
    }
}

@Composable
private fun AuthForm(state: AuthUiState, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The logo is decorative, so it has no content description.
        Image(painterResource(R.drawable.torreria_logo), contentDescription = null, modifier = Modifier.size(96.dp))
        content()
        // One error slot, below the step's own content, serves both the phone and code steps.
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
    }
}

@Composable
private fun AuthButton(text: String, isLoading: Boolean, onClick: () -> Unit) {
    // While loading, the button is replaced rather than disabled, so it cannot be tapped again
    // until isLoading clears.
    if (isLoading) {
        CircularProgressIndicator()
    } else {
        Button(onClick = onClick, modifier = Modifier.fillMaxWidth().height(48.dp), shape = MaterialTheme.shapes.medium) {
            Text(text)
        }
    }
}
