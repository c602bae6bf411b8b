package com.dorlaren.customer.ui.cart

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CartPageModel
import com.dorlaren.customer.ui.components.InfoCard
import com.dorlaren.customer.ui.components.deliveryFeeLabel
import com.dorlaren.customer.ui.components.discountText
import com.dorlaren.customer.ui.components.priceText

/**
 * Emphasis switches label and value together to titleMedium bold, so the two sides of a row always
 * match.
 */
@Composable
private fun SummaryRow(label: String, value: String, emphasis: Boolean = false) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            label,
            style = if (emphasis) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium,
            fontWeight = if (emphasis) FontWeight.Bold else FontWeight.Normal,
        )
        Text(
            value,
            style = if (emphasis) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium,
            fontWeight = if (emphasis) FontWeight.Bold else FontWeight.Normal,
        )
    }
}

@Composable
internal fun SummaryCard(cart: CartPageModel) {
    // stringResource is composable, so the heading is resolved here rather than inside the
    // non-composable semantics lambda.
    val heading = stringResource(R.string.customer_cart_summary_heading)
    InfoCard(Modifier.semantics { contentDescription = heading }) {
        SummaryRow(
            stringResource(R.string.customer_cart_items_total),
            priceText(cart.itemsTotalMinor, cart.currency),
        )
        // The discount row appears only for a positive total; zero or negative hides it.
        if (cart.discountTotalMinor > 0) {
            SummaryRow(
                stringResource(R.string.customer_cart_discount_total),
                discountText(cart.discountTotalMinor, cart.currency),
            )
        }
        // Pickup always shows the no-fee text. Otherwise deliveryFeeLabel gets minor = 0 only when
        // free delivery applied, else null; if it returns null, the fee is printed from
        // deliveryFeeMinor, and a missing fee prints as zero.
        val deliveryValue = when {
            cart.isPickup -> stringResource(R.string.customer_cart_pickup_no_fee)
            else ->
                deliveryFeeLabel(
                    isPaused = cart.deliveryPaused,
                    minor = if (cart.freeDeliveryApplied) 0L else null,
                    currency = cart.currency,
                ) ?: priceText(cart.deliveryFeeMinor ?: 0L, cart.currency)
        }
        SummaryRow(stringResource(R.string.customer_cart_delivery_line), deliveryValue)
        SummaryRow(
            stringResource(R.string.customer_cart_total),
            priceText(cart.totalMinor, cart.currency),
            emphasis = true,
        )
        // This note is shown for every cart, pickup or delivery.
        Text(
            stringResource(R.string.customer_cart_cash_on_delivery),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
internal fun MinimumBar(message: String, progress: Float?) {
    // Resolved outside semantics for the same reason as the summary heading.
    val barLabel = stringResource(R.string.customer_cart_minimum_bar_label)
    Column(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.dorlarenColors.warningSoft, RoundedCornerShape(DorlarenRadius.medium))
            .padding(DorlarenSpacing.md),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            message,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.dorlarenColors.warningText,
        )
        // A null progress draws an empty bar (0f) while the message above still shows.
        LinearProgressIndicator(
            progress = { progress ?: 0f },
            modifier = Modifier
                .fillMaxWidth()
                .semantics { contentDescription = barLabel },
            color = MaterialTheme.colorScheme.primary,
            trackColor = MaterialTheme.dorlarenColors.surface2,
        )
    }
}
