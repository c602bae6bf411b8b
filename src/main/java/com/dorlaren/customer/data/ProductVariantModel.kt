package com.dorlaren.customer.data

/**
 * One purchasable variant of a product: its id, the option values that make up its
 * label, its prices in minor units and whether it can be bought.
 */
data class ProductVariantModel(
    val id: String,
    /** This variant's option values, used to build its label. */
    val labelParts: List<String>,
    val priceMinor: Long?,
    val originalPriceMinor: Long?,
    val isAvailable: Boolean,
)
