package com.dorlaren.customer.data

/** Where checkout starts for a cart. */
sealed interface CheckoutEntry {
    /** A signed-in customer whose cart reads back goes straight to delivery or pickup. */
    data object SkipToDelivery : CheckoutEntry

    /** A guest: the store summary and the contact form. */
    data class Form(val storeName: String) : CheckoutEntry

    /** The cart is gone (or the id is malformed). */
    data object NotFound : CheckoutEntry
}
