package com.dorlaren.customer.data

/**
 * Extended product-listing filters built on top of [base].
 */
data class ProductFilters(
    val base: SearchFilters,
    val priceMinMinor: Long? = null,
    val priceMaxMinor: Long? = null,
    val hasDiscount: Boolean = false,
    val availableOnly: Boolean = false,
)
