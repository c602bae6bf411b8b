package com.dorlaren.customer.data

/**
 * Unlike loadCartCard, any quote failure propagates instead of being wrapped in Result.
 */
suspend fun CartRepository.requestCartQuote(
    cart: CartResponse,
    fulfilment: String,
    townId: String?,
): CartQuoteResponse =
    api.quoteCart(cart.id, guestId, quoteRequestFor(fulfilment, townId))
