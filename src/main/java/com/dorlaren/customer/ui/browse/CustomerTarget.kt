package com.dorlaren.customer.ui.browse

/**
 * A navigation target: a store, a product, or a deferred add-to-cart.
 */
sealed interface CustomerTarget {
    /** Open a store. */
    data class Store(val id: String) : CustomerTarget

    /** Open a product's detail screen. */
    data class Product(val id: String) : CustomerTarget

    /** A deferred add-to-cart request. */
    data class AddToCart(val request: AddToCartRequest) : CustomerTarget
}
