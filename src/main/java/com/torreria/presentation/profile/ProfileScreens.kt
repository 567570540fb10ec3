/*
 * Builds the profile screen, the contact screen and their shared clickable row. The profile screen
 * shows the session's name, phone and location, falling back to empty text when there is no
 * location. It offers edit, contact and privacy rows, plus a display-mode row that opens a
 * chooser. Each chooser choice is written to `ThemePreference` and closes the chooser. Logout
 * always goes through a confirmation dialog before `viewModel.logout()` is called. The contact
 * screen maps each label to a URI and opens it through the platform URI handler.
 */
package com.torreria.presentation.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torreria.platform.TorreriaUrls
import com.torreria.platform.getPlatform
import com.torreria.presentation.profile.ComposableSingletonsProfileScreen as Fixed
import com.torreria.theme.ThemeMode
import com.torreria.theme.ThemePreference

/**
 * The user's data, the display mode, links to edit profile, contact us and the privacy policy,
 * and logout with its confirmation.
 */
@Composable
fun ProfileScreen(
    onEditProfileClick: () -> Unit,
    onContactUsClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    viewModel: ProfileViewModel = viewModel { ProfileViewModel() },
) {
    // `location` may be null, and each text below falls back to an empty string in that case.
    val location = viewModel.sessionState.collectAsStateWithLifecycle().value.location
    // Read from the shared `ThemePreference`, so the row label and the selected radio button
    // follow any change to the mode.
    val themeMode by ThemePreference.mode.collectAsState()
    var themeDialog by remember { mutableStateOf(false) }
    var logoutDialog by remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Box(
            Modifier.size(80.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer),
            contentAlignment = Alignment.Center,
        ) { Fixed.avatarContent() }
        Text(location?.name.orEmpty(), style = MaterialTheme.typography.titleLarge)
        Text(location?.phoneNumber.orEmpty(), color = MaterialTheme.colorScheme.onSurfaceVariant)
        // With no location the line is empty, not a bare separator between two empty names.
        Text(location?.let { "${it.city}، ${it.neighborhood}" }.orEmpty(), color = MaterialTheme.colorScheme.onSurfaceVariant)

        ProfileRow("ویرایش پروفایل", onEditProfileClick, Fixed.rowArrowContent)
        // Uses the empty trailing content, so this row has no arrow, unlike the navigation rows.
        ProfileRow("حالت نمایش برنامه: ${themeMode.label}", { themeDialog = true }, Fixed.themeRowTrailingContent)
        ProfileRow("تماس با ما", onContactUsClick, Fixed.rowArrowContent)
        ProfileRow("حریم خصوصی", onPrivacyPolicyClick, Fixed.rowArrowContent)

        // Only opens the confirmation; logging out happens in the dialog below.
        OutlinedButton(onClick = { logoutDialog = true }, modifier = Modifier.fillMaxWidth(), content = Fixed.logoutButtonContent)
        Text("نسخه ${getPlatform().appVersion}", style = MaterialTheme.typography.bodySmall)
    }

    if (themeDialog) {
        AlertDialog(
            onDismissRequest = { themeDialog = false },
            title = Fixed.themeDialogTitleContent,
            text = {
                Column {
                    // One row per `ThemeMode` entry. Tapping anywhere on a row sets that mode and
                    // closes the dialog in one step.
                    ThemeMode.entries.forEach { mode ->
                        Row(
                            Modifier.fillMaxWidth().clickable {
                                ThemePreference.setMode(mode)
                                themeDialog = false
                            },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // `onClick` is null, so the row's `clickable` handles the tap and the
                            // radio button only shows the state.
                            RadioButton(selected = mode == themeMode, onClick = null)
                            Text(mode.label, modifier = Modifier.padding(12.dp))
                        }
                    }
                }
            },
            confirmButton = Fixed.themeDialogConfirmButtonContent,
            dismissButton = { TextButton(onClick = { themeDialog = false }, content = Fixed.themeDialogCancelButtonContent) },
        )
    }

    // Confirming closes the dialog before calling `logout()`; cancel and dismiss only close it.
    if (logoutDialog) {
        AlertDialog(
            onDismissRequest = { logoutDialog = false },
            title = Fixed.logoutDialogTitleContent,
            text = Fixed.logoutDialogTextContent,
            confirmButton = {
                TextButton(onClick = {
                    logoutDialog = false
                    viewModel.logout()
                }, content = Fixed.logoutConfirmButtonContent)
            },
            dismissButton = { TextButton(onClick = { logoutDialog = false }, content = Fixed.logoutCancelButtonContent) },
        )
    }
}

/**
 * The `when` is an expression, so adding a `ThemeMode` entry fails to compile here until that
 * entry gets a label.
 */
private val ThemeMode.label: String
    get() = when (this) {
        ThemeMode.SYSTEM -> "پیش‌فرض سیستم"
        ThemeMode.LIGHT -> "روشن"
        ThemeMode.DARK -> "تیره"
    }

@Composable
private fun ProfileRow(title: String, onClick: () -> Unit, trailing: @Composable () -> Unit) {
    // Clipping before `clickable` keeps the ripple inside the rounded shape. Padding after it
    // keeps the padded area inside the tappable bounds.
    Row(
        Modifier.fillMaxWidth().clip(MaterialTheme.shapes.medium).clickable(onClick = onClick).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight pushes the trailing content to the row's end.
        Text(title, modifier = Modifier.weight(1f))
        trailing()
    }
}

/**
 * The ways to reach the team: Telegram, e-mail, Instagram and the website, each opening its link.
 */
@Composable
fun ContactUsScreen(onBackClick: () -> Unit) {
    // Each entry below pairs a visible label with the URI that its row opens.
    val uriHandler = LocalUriHandler.current
    Column(Modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The auto-mirrored arrow flips under right-to-left layout and is announced with its
            // own description.
            IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "بازگشت") }
            Text("تماس با ما", style = MaterialTheme.typography.titleLarge)
        }
        listOf(
            "تلگرام: @${TorreriaUrls.TELEGRAM_ID}" to TorreriaUrls.TELEGRAM,
            "ایمیل: ${TorreriaUrls.SUPPORT_EMAIL}" to TorreriaUrls.SUPPORT_EMAIL_URI,
            "اینستاگرام: ${TorreriaUrls.INSTAGRAM_ID}" to TorreriaUrls.INSTAGRAM,
            "وب‌سایت: ${TorreriaUrls.DOMAIN}" to TorreriaUrls.WEBSITE,
        ).forEach { (title, url) ->
            ProfileRow(title, { uriHandler.openUri(url) }, Fixed.rowArrowContent)
        }
    }
}
