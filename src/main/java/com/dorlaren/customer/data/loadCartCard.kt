package com.dorlaren.customer.data

import java.util.concurrent.CancellationException

import retrofit2.HttpException

internal suspend fun CartRepository.loadCartCard(
    cart: CartResponse,
    fallbackCurrency: String,
    townId: String?,
): CartCardModel {
    // A missing store (404) yields a card with neither store details nor a quote; a failed quote
    // is kept as a failed Result on the card.
    val store = try {
        api.getStore(cart.store.id, townId)
    } catch (exception: HttpException) {
        if (exception.code() == 404) null else throw exception
    }
    val quote = store?.let { readyStore ->
        try {
            // A failure choosing the fulfilment method is also kept as a failed quote.
            val fulfilment = defaultFulfilmentMethod(readyStore)
            Result.success(api.quoteCart(cart.id, guestId, quoteRequestFor(fulfilment, townId)))
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }
    return cart.toCard(store, quote, fallbackCurrency)
}
