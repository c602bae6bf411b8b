/*
 * Serializable cart line linking a product to an optional variant and options; fields missing from
 * the input take their defaults, with availability becoming AVAILABILITY_OK.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class CartItemResponse(
    val id: String,
    val product: CartItemProduct,
    val variant: ProductVariant? = null,
    val selected_options: List<ProductOptionItem> = emptyList(),
    val quantity_or_weight: Int,
    val availability_flag: String = AVAILABILITY_OK,
    val excluded_from_total: Boolean = false,
)
