package com.dorlaren.customer.data

/** One saved delivery address, flattened for the "choose delivery" prompt. */
data class DeliveryAddressOption(
    val id: String,
    val label: String?,
    val landmark: String,
    val townId: String,
    val townName: String?,
    /** Whether this address's town is served. */
    val isServed: Boolean,
    /** Delivery fee for this town, in minor units. */
    val deliveryFeeMinor: Long?,
)
