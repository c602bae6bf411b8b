package com.dorlaren.customer.ui.cart

/**
 * A visible "added it" confirmation after an adjust. Carries the adjusted [cartId] and whether
 * the store is outside its posted hours.
 */
data class AddedNotice(val cartId: String, val closedByHours: Boolean, val nonce: Int)
