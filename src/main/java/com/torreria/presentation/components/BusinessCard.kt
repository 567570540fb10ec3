/*
 * Lays out one business as a full-width clickable row: a 56dp rounded remote image beside a column
 * holding the name, the badge strip and the muted address.
 */
package com.torreria.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.torreria.business.BusinessEntity

/**
 * One business in a list: picture, name, badges and address; a tap opens its details.
 */
@Composable
fun BusinessCard(business: BusinessEntity, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier comes before clickable and padding, so any padding or size it sets
    // lies outside the tap area and the inner spacing.
    Row(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The business name doubles as the image's content description.
        RemoteImage(business.imageUrl, Modifier.size(56.dp).clip(RoundedCornerShape(12.dp)), business.name)
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(business.name, style = MaterialTheme.typography.titleMedium)
            // Badges are drawn in whatever order business.badges holds them.
            BusinessBadges(business.badges)
            Text(
                business.address,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
