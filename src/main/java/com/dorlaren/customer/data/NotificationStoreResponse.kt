package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * The store a notification refers to.
 */
@Serializable
data class NotificationStoreResponse(
    val id: String,
    val name: String,
)
