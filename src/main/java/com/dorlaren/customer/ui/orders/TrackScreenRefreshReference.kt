/*
 * A callable wrapper that forwards each call to the view model's refresh.
 */
package com.dorlaren.customer.ui.orders

internal class TrackScreenRefreshReference(private val viewModel: TrackViewModel) : Function0<Unit> {
  public override operator fun invoke() {
    viewModel.refresh()
  }
}
