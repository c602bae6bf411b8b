/*
 * A callable wrapper that reloads the given track view model on each call.
 */
package com.dorlaren.customer.ui.orders

internal class TrackReloadCallback(private val viewModel: TrackViewModel) : Function0<Unit> {
  public override operator fun invoke() {
    viewModel.load()
  }
}
