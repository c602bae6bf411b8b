/*
 * Wraps the view model's open-alert cancellation as a no-argument callback.
 */
package com.dorlaren.customer.ui.store

private class CancelOpenAlert(
    private val viewModel: StoreViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.cancelOpenAlert()
    }
}
