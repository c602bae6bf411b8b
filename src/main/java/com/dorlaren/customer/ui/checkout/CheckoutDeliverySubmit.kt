/*
 * Exposes the delivery view model's submit as a parameterless callback object.
 */
package com.dorlaren.customer.ui.checkout

internal class CheckoutDeliverySubmit(private val viewModel: CheckoutDeliveryViewModel) : Function0<Unit> {
    public override operator fun invoke() {
        viewModel.submit()
    }
}
