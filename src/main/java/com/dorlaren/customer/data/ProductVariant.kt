/*
 * Serializable product variant requiring an id and price; combination, default flag and
 * availability fall back to defaults when missing from input.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ProductVariant(
    val id: String,
    val combination: List<VariantCombinationValue> = emptyList(),
    val is_default: Boolean = false,
    val price: ProductPrice,
    val availability: VariantAvailability = VariantAvailability()
)
