/*
 * Exposes the view model's favorite toggle as a no-argument callback.
 */
package com.dorlaren.customer.ui.store

private class ToggleFavorite(
    private val viewModel: StoreViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.toggleFavorite()
    }
}
