/*
 * Holds the order embedded in a notification, as decoded from the wire.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * toModel reads fulfilment_method as pickup only when it equals FULFILMENT_PICKUP.
 */
@Serializable
data class NotificationOrderResponse(
    val id: String,
    val order_number: Int,
    val fulfilment_method: String,
)
