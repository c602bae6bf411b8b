/*
 * Returns the items of the cart list fetched for this repository's guestId.
 */
package com.dorlaren.customer.data

suspend fun CartRepository.listAllCarts(): List<CartResponse> = api.listCarts(guestId).items
