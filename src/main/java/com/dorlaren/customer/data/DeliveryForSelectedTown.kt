package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * The delivery decision for the selected town: the fee, the minimum order and the free-delivery
 * threshold, all in minor units.
 */
@Serializable
data class DeliveryForSelectedTown(
    /** Delivery fee in minor units. */
    val delivery_fee_minor: Long,
    val minimum_order_minor: Long? = null,
    val free_delivery_above_minor: Long? = null,
)
