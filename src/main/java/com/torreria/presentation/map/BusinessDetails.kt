/*
 * Shows one business in a dialog over the current screen, with follow, unfollow and Instagram
 * actions. Loading and error state come from a view model kept per business id. The follow flag
 * and the displayed business are local copies, both reset when a different business id arrives.
 * Follow and unfollow go through `BusinessFollowCollector.emit` with `true` or `false`. The
 * collector's callback replaces the displayed business and forwards it to `onBusinessChanged`.
 * Unfollowing first asks for confirmation in a second dialog, while following takes one tap.
 */
package com.torreria.presentation.map

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torreria.business.BusinessEntity
import com.torreria.business.BusinessInteractionType
import com.torreria.presentation.components.BusinessBadges
import com.torreria.presentation.components.RemoteImage
import kotlinx.coroutines.launch

/**
 * A business's details over the screen that opened it: follow / unfollow, its Instagram page, and
 * the close icon. [onBusinessChanged] gets the business the server returns after a follow change.
 */
@Composable
fun BusinessDetailsDialog(
    business: BusinessEntity,
    onDismiss: () -> Unit,
    onBusinessChanged: (BusinessEntity) -> Unit,
) {
    // A separate key per business id gives each business its own view model instance within the
    // same owner.
    val viewModel = viewModel(key = "business-${business.id}") { BusinessDetailsViewModel() }
    val state by viewModel.state.collectAsState()
    // Kept as a `MutableState` holder so the collector receives the holder itself. It is re-seeded
    // from `business.isFollowing` only when the id changes.
    val isFollowing = remember(business.id) { mutableStateOf(business.isFollowing) }
    // Starts as the business passed in and is replaced by the business from the callback. Because
    // the key is the id, a new object with the same id does not replace it.
    var shown by remember(business.id) { mutableStateOf(business) }
    var confirmUnfollow by remember { mutableStateOf(false) }
    // Rebuilt on every recomposition. Its callback updates the dialog's own copy before notifying
    // the caller, so the dialog shows the returned business even if the caller does not recompose
    // it.
    val collector = BusinessFollowCollector(viewModel, business, { shown = it; onBusinessChanged(it) }, isFollowing)
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current

    // Back presses and outside taps go to `onDismiss`, the same as the close icon.
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large, color = MaterialTheme.colorScheme.surface) {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The weight gives the name the remaining width, keeping the close icon at the
                    // row's end.
                    Text(shown.name, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                    IconButton(onClick = onDismiss, content = ComposableSingletonsMapScreen.closeIconContent)
                }
                RemoteImage(
                    shown.imageUrl,
                    Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(14.dp)),
                    shown.name,
                )
                BusinessBadges(shown.badges)
                Text(shown.address, style = MaterialTheme.typography.bodyMedium)
                Text("تلفن: ${shown.phoneNumber}", style = MaterialTheme.typography.bodyMedium)
                Text(
                    "اینستاگرام: ${shown.instagramId} · ${shown.instagramFollowersCount} دنبال‌کننده · ${shown.postsCount} پست",
                    style = MaterialTheme.typography.bodySmall,
                )
                Text("دنبال‌کنندگان در برنامه: ${shown.appFollowersCount}", style = MaterialTheme.typography.bodySmall)
                state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // While loading, the spinner replaces both follow buttons, so no second follow
                // change can be started until loading ends.
                if (state.isLoading) {
                    CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                } else if (isFollowing.value) {
                    // When following, the button only opens the confirmation; the unfollow itself
                    // is emitted from the confirm button below.
                    OutlinedButton(onClick = { confirmUnfollow = true }, modifier = Modifier.fillMaxWidth()) {
                        Text("دنبال می‌کنید")
                    }
                } else {
                    Button(onClick = { scope.launch { collector.emit(true) } }, modifier = Modifier.fillMaxWidth()) {
                        Text("دنبال کردن")
                    }
                }
                // The interaction is recorded before the profile URL built from `instagramId` is
                // opened.
                OutlinedButton(
                    onClick = {
                        viewModel.recordInteraction(shown.id, BusinessInteractionType.INSTAGRAM_CLICK)
                        uriHandler.openUri("https://www.instagram.com/${shown.instagramId}/")
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { ComposableSingletonsMapScreen.instagramLoginContent() }
            }
        }
    }

    // Drawn outside the `Dialog`. Confirming closes it first and then emits `false`; dismissing or
    // answering no only closes it.
    if (confirmUnfollow) {
        AlertDialog(
            onDismissRequest = { confirmUnfollow = false },
            text = { Text("این کسب‌وکار را دیگر دنبال نمی‌کنید؟") },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmUnfollow = false
                        scope.launch { collector.emit(false) }
                    },
                    content = ComposableSingletonsMapScreen.yesButtonContent,
                )
            },
            dismissButton = {
                TextButton(onClick = { confirmUnfollow = false }, content = ComposableSingletonsMapScreen.noButtonContent)
            },
        )
    }
}
