/*
 * Draws one pill-shaped chip per badge in a single row, ordered by enum declaration so
 * recomposition keeps chips in place. Each chip's Persian label and background and text colours
 * come from a fixed per-badge mapping.
 */
package com.torreria.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torreria.business.BusinessBadge

/**
 * Coloured badge chips for a business's badges. Renders nothing when
 * [badges] is empty.
 */
@Composable
fun BusinessBadges(
    badges: Set<BusinessBadge>,
    modifier: Modifier = Modifier,
) {
    // Returning before the Row means an empty set takes no layout space, and the modifier is not
    // applied at all.
    if (badges.isEmpty()) return
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Stable order: enum declaration order.
        badges.sortedBy { it.ordinal }.forEach { badge ->
            val (label, colors) = when (badge) {
                // The when is used as a value, so it must cover every BusinessBadge constant;
                // adding a constant will not compile until it gets a branch here.
                BusinessBadge.FEATURED -> "ویژه" to (Color(0xFFFFF3CD) to Color(0xFF7A4D00))
                BusinessBadge.SALE -> "حراج" to (Color(0xFFE8F5E9) to Color(0xFF1B5E20))
                BusinessBadge.DISCOUNT -> "تخفیف" to (Color(0xFFFFEBEE) to Color(0xFFB71C1C))
            }
            // The integer 50 means 50 percent corners, which gives a pill shape; the first colour
            // of the pair is the background.
            Surface(shape = RoundedCornerShape(50), color = colors.first) {
                // The second colour of the pair is the text colour.
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.second,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                )
            }
        }
    }
}
