package com.dorlaren.customer.ui.favorites

import com.dorlaren.customer.data.ProductCardModel
import com.dorlaren.customer.data.StoreCardModel

/**
 * without() on an id in neither list returns an equal copy; every row sharing that id is dropped.
 * A null card is a saved item whose listing could not be read; it can still be removed.
 */
data class FavoritesData(
    val stores: List<FavoriteItem<StoreCardModel?>>,
    val products: List<FavoriteItem<ProductCardModel?>>,
) {
    // Drops the favorite with the given id from both lists.
    fun without(favoriteId: String) = copy(
        stores = stores.filter { it.favoriteId != favoriteId },
        products = products.filter { it.favoriteId != favoriteId },
    )
}
