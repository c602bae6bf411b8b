/*
 * Serializable alert record; decoding fails unless both id and store_id are present.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class StoreOpenAlertResponse(
    val id: String,
    val store_id: String
)
