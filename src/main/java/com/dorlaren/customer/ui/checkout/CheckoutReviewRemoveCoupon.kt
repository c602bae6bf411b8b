/*
 * Lets a caller drop the coupon through a parameterless callback that calls removeCoupon on the
 * review view model.
 */
package com.dorlaren.customer.ui.checkout

internal class CheckoutReviewRemoveCoupon(private val viewModel: CheckoutReviewViewModel) : Function0<Unit> {
    public override operator fun invoke() {
        viewModel.removeCoupon()
    }
}
