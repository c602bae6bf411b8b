/*
 * The disposal step of a lifecycle-observing effect. When the effect leaves composition, dispose
 * detaches the observer from the owner's lifecycle.
 */
package com.dorlaren.customer.ui.orders

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class TrackScreenDisposeResult(
  private val lifecycleOwner: LifecycleOwner,
  private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
  public override fun dispose() {
    lifecycleOwner.lifecycle.removeObserver(observer)
  }
}
