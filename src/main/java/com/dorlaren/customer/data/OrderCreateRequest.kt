package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * The order to place from a cart. [expected_total_minor] is the total the customer saw, so the
 * server can refuse an order whose price moved meanwhile.
 */
@Serializable
data class OrderCreateRequest(
    val cart_id: String,
    val fulfilment: String,
    val address_id: String? = null,
    val customer_name: String,
    val customer_phone: String,
    val special_instructions: String? = null,
    val expected_total_minor: Long,
) {
    /** Leaves the contact details and note out of logs. */
    override fun toString(): String = "OrderCreateRequest(cart_id=$cart_id, fulfilment=$fulfilment)"
}
