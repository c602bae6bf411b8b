package com.dorlaren.customer.data

/**
 * A customer cart page: store, lines, totals and placement status.
 */
data class CartPageModel(
    val id: String,
    val storeId: String,
    val storeName: String,
    val isOpenNow: Boolean,
    val items: List<CartItemModel>,
    /** Subtotal of the items, in minor currency units. Never null. */
    val itemsTotalMinor: Long,
    val discountTotalMinor: Long,
    val deliveryFeeMinor: Long?,
    val deliveryPaused: Boolean,
    val isPickup: Boolean,
    val freeDeliveryApplied: Boolean,
    val belowMinimumMessage: String?,
    val minimumProgress: Float?,
    val totalMinor: Long,
    val currency: String,
    /** Whether the cart can be checked out. */
    val canCheckout: Boolean,
    val noticeMessages: List<String>,
    val hasOtherCarts: Boolean,
)
