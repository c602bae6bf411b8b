/*
 * Callable that, when invoked, asks the open callback to show the captured store by id.
 */
package com.dorlaren.customer.ui.browse

import com.dorlaren.customer.data.StoreCardModel

private class StoreOpenAction(
    private val onOpen: (CustomerTarget) -> Unit,
    private val store: StoreCardModel,
) : () -> Unit {
    override fun invoke() {
        onOpen(CustomerTarget.Store(store.id))
    }
}
