/*
 * Each property is a composable lambda created once with the object: four render a single fixed
 * Persian Text, and one draws the close icon.
 */
package com.torreria.presentation.map

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Fixed contents shared by the map screen's buttons and dialogs.
object ComposableSingletonsMapScreen {
	/**
	 * The RowScope receiver matches the content slot of Material 3 buttons.
	 */
	internal val noButtonContent: @Composable RowScope.() -> Unit = {
		Text(
			text = "خیر"
		)
	}

	internal val yesButtonContent: @Composable RowScope.() -> Unit = {
		Text(
			text = "بله"
		)
	}

	internal val closeIconContent: @Composable () -> Unit = {
		Icon(
			imageVector = Icons.Default.Close,
			contentDescription = "بستن",
			tint = MaterialTheme.colorScheme.onSurfaceVariant
		)
	}

	internal val instagramLoginContent: @Composable () -> Unit = {
		Text(
			text = "ورود به اینستاگرام"
		)
	}

	internal val retryButtonContent: @Composable RowScope.() -> Unit = {
		Text(
			text = "تلاش مجدد"
		)
	}
}
