package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/** One status change of an order: the status name and when it happened. */
@Serializable
data class TrackingStatusChange(
    val status: String,
    val at: String,
)
