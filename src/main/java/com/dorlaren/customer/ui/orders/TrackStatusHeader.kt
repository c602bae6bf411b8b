/*
 * Draws the top of a tracked order in two rows. The first row always shows the store name and the
 * order-number tag. The second row shows when the order was last updated and offers a refresh
 * link. Its text and color switch to the weak-connection warning whenever refreshFailed is true.
 */
package com.dorlaren.customer.ui.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.customer.R
import com.dorlaren.customer.data.TrackingModel
import com.dorlaren.customer.ui.components.LinkAction

@Composable
internal fun TrackStatusHeader(refreshFailed: Boolean, terminal: Boolean, updatedTime: String?, order: TrackingModel, onRefresh: () -> Unit, refreshing: Boolean) {
  Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
    // weight(1f) gives the store name all the width the order tag leaves free.
    Text(order.storeName, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
    Text(order.storeOrderNumber.orderNumberTag(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.dorlarenColors.textMuted)
  }
  // The refresh row is shown while the order is still live or after a failed refresh
  if (refreshFailed || !terminal) {
    // A null updatedTime is passed on as an empty string.
    val isolatedTime: String = bidiIsolate(updatedTime ?: "")
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
      // If refreshFailed is true, the row uses the weak-connection string in the warning color. If
      // it is false, the row uses the last-updated string in muted color. Both strings take the
      // time as their format argument.
      Text(stringResource(if (refreshFailed) R.string.customer_track_weak_connection else R.string.customer_track_last_updated, isolatedTime), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall, color = if (refreshFailed) MaterialTheme.dorlarenColors.warningText else MaterialTheme.dorlarenColors.textMuted)
      // refreshing is passed along with onRefresh, so LinkAction can reflect a refresh already in
      // progress.
      LinkAction(stringResource(R.string.customer_track_refresh_now), onRefresh, Modifier, refreshing)
    }
  }
}
