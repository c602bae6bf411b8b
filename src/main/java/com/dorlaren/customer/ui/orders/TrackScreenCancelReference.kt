/*
 * A callable wrapper that forwards each call to the view model's cancel.
 */
package com.dorlaren.customer.ui.orders

internal class TrackScreenCancelReference(private val viewModel: TrackViewModel) : Function0<Unit> {
  public override operator fun invoke() {
    viewModel.cancel()
  }
}
