/*
 * Describes one option: its id, its label, an extra amount that may be null, and whether it is
 * available.
 */
package com.dorlaren.customer.data

data class ProductOptionModel(
    val id: String,
    val label: String,
    val extraMinor: Long?,
    val isAvailable: Boolean
)
