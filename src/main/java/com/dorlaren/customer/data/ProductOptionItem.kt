/*
 * Serializable option record; when a field is missing from the input, the extra amount decodes as
 * 0 and availability as true.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ProductOptionItem(
    val id: String,
    val label: String,
    val extra_amount_minor: Long = 0,
    val is_available: Boolean = true
)
