/*
 * Serializable body carrying a single quantity_or_weight integer, sent under that exact key.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class CartItemPatchRequest(
    val quantity_or_weight: Int,
)
