/*
 * Wraps the review view model's load in a no-argument callback object.
 */
package com.dorlaren.customer.ui.checkout

internal class CheckoutReviewLoad(private val viewModel: CheckoutReviewViewModel) : Function0<Unit> {
    public override operator fun invoke() {
        viewModel.load()
    }
}
