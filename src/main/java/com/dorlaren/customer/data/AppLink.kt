package com.dorlaren.customer.data

/**
 * A customer deep link that the app can route to.
 */
sealed interface AppLink {
    /** `/orders/{id}` — an order page; the id is kept lowercase. */
    data class Order(
        val orderId: String,
    ) : AppLink

    /** `/track/{token}` — the tracking page. */
    data class Track(
        val token: String,
    ) : AppLink
}
