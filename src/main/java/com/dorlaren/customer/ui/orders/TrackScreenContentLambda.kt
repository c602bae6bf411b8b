/*
 * Holds every argument of trackScreenContent and replays them as a two-argument function, so the
 * screen content can be passed wherever a Function2 taking a Composer and an Int is expected.
 */
package com.dorlaren.customer.ui.orders

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.dorlaren.customer.data.TrackingModel

class TrackScreenContentLambda(private val order: TrackingModel, private val updatedTime: String, private val refreshFailed: Boolean, private val terminal: Boolean, private val refreshing: Boolean, private val expanded: Boolean, private val showTotals: Boolean, private val title: String, private val onRefresh: () -> Unit, private val onCancel: () -> Unit, private val onSelect: (Any?) -> Unit, private val onChange: (Any?) -> Unit, private val onLoad: () -> Unit, private val modifier: Modifier, private val `$changed`: Int, private val `$changed1`: Int) : Function2<Any, Any, Any> {
  /**
   * p1 must be a Composer and p2 an Int, or the casts throw ClassCastException. The result of
   * trackScreenContent comes back as Any.
   */
  public override operator fun invoke(p1: Any, p2: Any): Any = trackScreenContent(order,
      updatedTime, refreshFailed, terminal, refreshing, expanded, showTotals, title, onRefresh,
      onCancel, onSelect, onChange, onLoad, modifier, `$changed`, `$changed1`, p1 as Composer,
      p2 as Int)
}
