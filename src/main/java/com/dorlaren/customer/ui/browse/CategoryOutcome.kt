package com.dorlaren.customer.ui.browse

import com.dorlaren.customer.data.ProductCardModel
import com.dorlaren.customer.data.StoreCardModel

/**
 * Result of resolving a category: either found, with its product and store
 * load states, or not found.
 */
internal sealed interface CategoryOutcome {
    data object NotFound : CategoryOutcome

    /**
     * storeCount is separate from stores, so it stays available while stores is loading or has
     * failed.
     */
    data class Found(
        val name: String,
        val storeCount: Int,
        val products: LoadState<PagedList<ProductCardModel>>,
        val stores: LoadState<PagedList<StoreCardModel>>,
    ) : CategoryOutcome
}
