/*
 * Serializable group of product options keyed by field_key; fields missing from input default to
 * not required, min 0, null max, no options.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ProductOptionGroup(
    val field_key: String,
    val label: String,
    val required: Boolean = false,
    val min: Int = 0,
    val max: Int? = null,
    val options: List<ProductOptionItem> = emptyList(),
)
