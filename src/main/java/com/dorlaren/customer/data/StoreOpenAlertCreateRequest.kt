/*
 * Serializable request body whose only field is the store_id for the alert being created.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class StoreOpenAlertCreateRequest(
    val store_id: String
)
