package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * One notification entry. [order], [moment], [reason] and [read_at] are
 * optional and default to null.
 */
@Serializable
data class NotificationResponse(
    val id: String,
    val kind: String,
    val store: NotificationStoreResponse,
    val order: NotificationOrderResponse? = null,
    val moment: String? = null,
    val reason: String? = null,
    val read_at: String? = null,
    val created_at: String,
) {
    // Prints only the identifying fields.
    override fun toString(): String {
        // Replaces the data class default, which would list every property; equals, hashCode and
        // copy still use all fields, including store and timestamps.
        return "NotificationResponse(id=$id, kind=$kind)"
    }
}
