/*
 * Runs a cart page's reads concurrently in the caller's scope: the quote, the guest's carts and
 * one fetch per distinct product. It then awaits all of them and builds a Found page, and an
 * exception from any job surfaces when that job is awaited.
 */
package com.dorlaren.customer.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class LoadCartPageBlock(
    private val cart: CartResponse,
    private val store: StoreDetailResponse?,
    private val repository: CartRepository,
    private val fulfilment: String,
    private val townId: String?,
) {
    /**
     * Run inside the coroutine scope so the quote, the product fetches, and
     * the all-carts request run concurrently rather than serially.
     */
    suspend operator fun invoke(scope: CoroutineScope): CartPageOutcome.Found {
        val quoteDeferred = scope.async { repository.requestCartQuote(cart, fulfilment, townId) }
        val allCartsDeferred = scope.async { repository.listAllCarts() }
        // Distinct ids mean a product shared by several lines is fetched once; for example, lines
        // for A, B and A start two fetches.
        val productIds = cart.items.map { it.product.id }.distinct()
        val productDeferreds = productIds.map { productId ->
            productId to scope.async { repository.findProduct(productId) }
        }
        val quote = quoteDeferred.await()
        val productsById = productDeferreds.associate { (productId, deferred) -> productId to deferred.await() }
        val allCarts = allCartsDeferred.await()
        return CartPageOutcome.Found(buildCartPage(cart, store, quote, productsById, allCarts))
    }
}
