package com.dorlaren.customer.data

/**
 * The delivery step: how the store can hand the order over right now (its LIVE policy) and the
 * customer's saved addresses, each marked served or not.
 */
data class CheckoutDeliveryModel(
    val storeId: String,
    val storeName: String,
    val currency: String,
    /** The store delivers and delivery is not paused. */
    val deliveryAvailable: Boolean,
    val deliveryPaused: Boolean,
    val pickupAvailable: Boolean,
    /** Where a pickup is collected; null when the branch has no landmark. */
    val branchLandmark: String?,
    val addresses: List<DeliveryAddressOption>,
)
