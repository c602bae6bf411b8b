package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/** An order's tracking link, as issued (or revoked). */
@Serializable
data class OrderTrackingLinkResponse(
    val tracking_url: String,
)
