/*
 * Turns the delivery view model into a one-string callback that passes each address unchanged to
 * selectAddress.
 */
package com.dorlaren.customer.ui.checkout

internal class CheckoutDeliverySelectAddress(private val viewModel: CheckoutDeliveryViewModel) : Function1<String, Unit> {
    public override operator fun invoke(address: String) {
        viewModel.selectAddress(address)
    }
}
