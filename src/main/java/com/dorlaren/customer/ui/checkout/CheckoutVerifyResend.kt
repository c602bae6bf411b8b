/*
 * Wraps the verify view model's resend in a no-argument callback.
 */
package com.dorlaren.customer.ui.checkout

internal class CheckoutVerifyResend(private val viewModel: CheckoutVerifyViewModel) : Function0<Unit> {
    public override operator fun invoke() {
        viewModel.resend()
    }
}
