package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.core.ui.formatCount
import com.dorlaren.customer.R
import com.dorlaren.customer.data.FloatingCartModel
import com.dorlaren.customer.ui.components.joinedParts
import com.dorlaren.customer.ui.components.priceText

/**
 * Tappable bar summarising the cart (item count, store, total), with a hint while the total is
 * under the store minimum.
 */
@Composable
private fun FloatingCartBar(
    cart: FloatingCartModel,
    storeName: String,
    minimumMinor: Long?,
    onClick: () -> Unit,
) {
    val total = priceText(cart.totalMinor, cart.currency)
    // Amount still missing to reach the minimum order, or null when it is reached or there is none.
    val remaining = minimumMinor?.takeIf { cart.totalMinor < it }?.let { it - cart.totalMinor }
    // One spoken label for the whole bar, built from the same formatted count and total that are
    // shown; the below-minimum hint is not part of it.
    val description = listOf(
        pluralStringResource(R.plurals.customer_floating_cart_item_count, cart.itemCount, formatCount(cart.itemCount)),
        storeName,
        total,
    ).joinedParts()
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = DorlarenSize.buttonLarge)
            .semantics {
                contentDescription = description
                role = Role.Button
            },
        shape = RoundedCornerShape(DorlarenRadius.extraLarge),
        color = MaterialTheme.colorScheme.primary,
        contentColor = MaterialTheme.colorScheme.onPrimary,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.sm),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(DorlarenSize.icon)
                        .background(MaterialTheme.colorScheme.onPrimary, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = bidiIsolate(formatCount(cart.itemCount)),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                Text(
                    storeName,
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(total, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
                // Decorative only: the bar's own label already describes the action. The
                // auto-mirrored icon flips in right-to-left layouts.
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, modifier = Modifier.size(DorlarenSize.icon))
            }
            // For example, a minimum of 5000 with a total of 3200 shows a hint for 1800 minor
            // units; a total of 5000 or more, or no minimum, hides the hint.
            if (remaining != null) {
                Text(
                    stringResource(R.string.customer_floating_cart_below_minimum, priceText(remaining, cart.currency)),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
