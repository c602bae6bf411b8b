/*
 * Retry action that calls retryList, which rereads the current tab.
 */
package com.dorlaren.customer.ui.browse

private class CategoryProductsRetry(private val viewModel: CategoryViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.retryList()
    }
}
