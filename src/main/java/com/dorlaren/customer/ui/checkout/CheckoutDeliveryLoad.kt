/*
 * Wraps the delivery view model as a no-argument callback that calls load.
 */
package com.dorlaren.customer.ui.checkout

internal class CheckoutDeliveryLoad(private val viewModel: CheckoutDeliveryViewModel) : Function0<Unit> {
    public override operator fun invoke() {
        viewModel.load()
    }
}
