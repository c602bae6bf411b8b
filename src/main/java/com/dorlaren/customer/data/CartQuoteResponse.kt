/*
 * Carries a serializable cart price quote with amounts in minor currency units; optional fields
 * missing from the input take their declared defaults.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * The snake_case property names are used directly as the serialized keys.
 */
@Serializable
data class CartQuoteResponse(
    val items_total_minor: Long,
    val discount_total_minor: Long = 0L,
    val coupon_discount_minor: Long = 0L,
    val delivery_fee_minor: Long = 0L,
    val free_delivery_applied: Boolean = false,
    val applied_minimum_minor: Long? = null,
    val total_minor: Long,
    val currency: String,
    val can_checkout: Boolean,
    val blockers: List<CartQuoteBlocker> = emptyList(),
)
