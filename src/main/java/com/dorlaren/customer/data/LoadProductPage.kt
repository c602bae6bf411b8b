package com.dorlaren.customer.data

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Loads the store, the store's products, and similar items in parallel.
 * A missing store yields NotFound; missing products or similar items degrade to empty lists.
 */
internal suspend fun CustomerRepository.loadProductPage(
    product: ProductDetailResponse,
    timezone: String,
    townId: String?,
): ProductPageOutcome = coroutineScope {
    // Started together; a thrown failure in either store loader cancels the siblings and
    // propagates.
    val storeDeferred = async { loadStore(product, townId) }
    val productsDeferred = async { loadProductStoreProducts(product) }
    val similarDeferred = async { loadSimilarProducts(product, townId) }

    // Returning early still waits for the other requests, since coroutineScope completes only
    // after its children.
    val store = storeDeferred.await() ?: return@coroutineScope ProductPageOutcome.NotFound
    val products = productsDeferred.await()?.items ?: emptyList()
    val similar = similarDeferred.await()

    ProductPageOutcome.Found(
        product.toPageModel(store, products, similar, timezone),
    )
}
