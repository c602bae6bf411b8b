package com.dorlaren.customer.ui.browse

import com.dorlaren.customer.data.CategoryTileModel
import com.dorlaren.customer.data.ProductCardModel

/** Everything the browse screen shows on the home page. */
sealed interface HomeData {
    /** The categories, the offer and popular-nearby product rails, and the grouped stores. */
    data class Content(
        val categories: List<CategoryTileModel>,
        val offers: List<ProductCardModel>,
        val popularNearby: List<ProductCardModel>,
        val storeGroups: StoreGroups,
    ) : HomeData

    /** The feed resolved to zero stores. */
    data object NoStores : HomeData
}
