/*
 * Deserialized cart: its id, store brief, lines (empty when absent) and optional applied coupon
 * code.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class CartResponse(
    val id: String,
    val store: ProductStoreBrief,
    val items: List<CartItemResponse> = emptyList(),
    val applied_coupon_code: String? = null,
)
