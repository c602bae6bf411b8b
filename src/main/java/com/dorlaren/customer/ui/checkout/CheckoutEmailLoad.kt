/*
 * Wraps the email view model's load in a no-argument callback object.
 */
package com.dorlaren.customer.ui.checkout

internal class CheckoutEmailLoad(private val viewModel: CheckoutEmailViewModel) : Function0<Unit> {
    public override operator fun invoke() {
        viewModel.load()
    }
}
