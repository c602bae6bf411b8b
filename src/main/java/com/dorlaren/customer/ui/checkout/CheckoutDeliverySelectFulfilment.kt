/*
 * Adapts the delivery view model into a callback taking a string, forwarding each fulfilment value
 * unchanged to selectFulfilment.
 */
package com.dorlaren.customer.ui.checkout

internal class CheckoutDeliverySelectFulfilment(private val viewModel: CheckoutDeliveryViewModel) : Function1<String, Unit> {
    public override operator fun invoke(fulfilment: String) {
        viewModel.selectFulfilment(fulfilment)
    }
}
