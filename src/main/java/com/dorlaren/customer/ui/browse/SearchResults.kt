package com.dorlaren.customer.ui.browse

import com.dorlaren.customer.data.ProductCardModel
import com.dorlaren.customer.data.StoreCardModel

/**
 * Search results for both tabs, each with an optional reason for an empty list.
 */
data class SearchResults(
    val products: PagedList<ProductCardModel>,
    val productsZeroReason: String?,
    val stores: PagedList<StoreCardModel>,
    val storesZeroReason: String?,
)
