/*
 * Builds one card per cart by running loadCartCard for all carts concurrently, returning the cards
 * in input order.
 */
package com.dorlaren.customer.data

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun CartRepository.loadCartCards(
    carts: List<CartResponse>,
    fallbackCurrency: String,
    townId: String?,
) = coroutineScope {
    // If any card load throws, such as a non-404 store error, coroutineScope cancels the other
    // loads and rethrows.
    carts.map { cart -> async { loadCartCard(cart, fallbackCurrency, townId) } }.awaitAll()
}
