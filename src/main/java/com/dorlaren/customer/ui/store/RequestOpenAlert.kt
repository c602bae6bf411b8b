/*
 * Adapts the view model's open-alert request into a plain no-argument callback.
 */
package com.dorlaren.customer.ui.store

private class RequestOpenAlert(
    private val viewModel: StoreViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.requestOpenAlert()
    }
}
