/*
 * Callable that, when invoked, asks the open callback to show the captured product by its id.
 */
package com.dorlaren.customer.ui.browse

import com.dorlaren.customer.data.ProductCardModel

internal class ProductOpenAction(
    private val onOpen: (CustomerTarget) -> Unit,
    private val product: ProductCardModel,
) : () -> Unit {
    override fun invoke() {
        onOpen(CustomerTarget.Product(product.id))
    }
}
