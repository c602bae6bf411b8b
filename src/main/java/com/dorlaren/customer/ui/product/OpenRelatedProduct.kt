package com.dorlaren.customer.ui.product

import com.dorlaren.customer.data.ProductCardModel
import com.dorlaren.customer.ui.browse.BrowseActions
import com.dorlaren.customer.ui.browse.CustomerTarget

internal class OpenRelatedProduct(
    @JvmField val actions: BrowseActions,
    @JvmField val related: ProductCardModel
) : Function0<Unit> {

    /**
     * Opens the related product's page by its id, not the current product's.
     */
    override fun invoke() {
        actions.onOpenTarget(
            CustomerTarget.Product(
                related.id
            )
        )
    }
}
