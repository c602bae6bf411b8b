/*
 * A callable wrapper that forwards each call to the view model's load.
 */
package com.dorlaren.customer.ui.orders

internal class TrackScreenLoadReference(private val viewModel: TrackViewModel) : Function0<Unit> {
  public override operator fun invoke() {
    viewModel.load()
  }
}
