/*
 * Calls retryList, which rereads whichever tab is current, not only stores.
 */
package com.dorlaren.customer.ui.browse

private class CategoryStoresRetry(private val viewModel: CategoryViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.retryList()
    }
}
