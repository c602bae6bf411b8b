/*
 * Groups product, price, stock and store fields into one plain value with no serialization
 * annotation.
 */
package com.dorlaren.customer.data

/**
 * Only distanceM has a default (null), so every other property must be supplied.
 */
data class ProductCardModel(
    val id: String,
    val name: String,
    val priceMinor: Long?,
    val originalPriceMinor: Long?,
    val discountPercent: Int?,
    val currency: String,
    val image: CardImage?,
    val inStock: Boolean,
    val storeId: String,
    val storeName: String,
    val storeOpen: Boolean,
    val storePaused: Boolean,
    val storeAcceptsOrders: Boolean,
    val distanceM: Int? = null,
)
