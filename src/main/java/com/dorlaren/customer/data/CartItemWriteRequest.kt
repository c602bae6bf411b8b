/*
 * Serializable body for writing one cart line; selected option ids default to an empty list when
 * omitted.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class CartItemWriteRequest(
    val variant_id: String,
    val quantity_or_weight: Int,
    val selected_option_ids: List<String> = emptyList(),
)
