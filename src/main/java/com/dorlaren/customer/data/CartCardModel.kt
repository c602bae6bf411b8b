package com.dorlaren.customer.data

/**
 * One cart, flattened to what the cart cards render.
 */
data class CartCardModel(
    val cartId: String,
    val storeId: String,
    val storeName: String,
    val logo: CardImage?,
    /** Null when unknown. */
    val isOpenNow: Boolean?,
    val itemCount: Int,
    val itemsTotalMinor: Long,
    val deliveryFeeMinor: Long?,
    val deliveryPaused: Boolean,
    val currency: String,
    /** Items total is under the store's minimum order. */
    val belowMinimum: Boolean,
)
