package com.dorlaren.customer.data

/** The checkout drafts held in memory, one per cart. */
class CheckoutDrafts {
    private val byCart = mutableMapOf<String, CheckoutDraft>()

    /** The draft of [cartId], created empty on first use; every step of that cart shares it. */
    @Synchronized
    fun forCart(cartId: String): CheckoutDraft = byCart.getOrPut(cartId) { CheckoutDraft() }

    /** Drops every draft, e.g. once an order is placed. */
    @Synchronized
    fun clear() = byCart.clear()
}
