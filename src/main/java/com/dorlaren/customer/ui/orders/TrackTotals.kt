package com.dorlaren.customer.ui.orders

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorlaren.customer.R
import com.dorlaren.customer.data.TrackingModel
import com.dorlaren.customer.ui.components.TotalRow
import com.dorlaren.customer.ui.components.priceText

/** The totals rows of the tracking summary: delivery fee or free pickup, then the total. */
@Composable
internal fun TrackTotals(order: TrackingModel) {
  // Each run block keeps its own label and value so the two rows share no local names.
  run {
    val deliveryLabel: String = stringResource(R.string.customer_track_delivery_fee)
    val deliveryFeeMinor: Long? = order.deliveryFeeMinor
    // The fee is in minor units and is formatted only when present.
    val deliveryPrice: String? = if (deliveryFeeMinor == null) {
      null
    } else {
      priceText(deliveryFeeMinor, order.currency)
    }
    // Without a delivery fee the order is a pickup
    val deliveryValue: String = deliveryPrice ?: stringResource(R.string.customer_track_pickup_free)
    TotalRow(deliveryLabel, deliveryValue)
  }
  run {
    // The total row comes last and is the only one passed true.
    TotalRow(stringResource(R.string.customer_track_total), priceText(order.totalMinor, order.currency), true)
  }
}
