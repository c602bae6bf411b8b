/*
 * Serializable lookup wrapper: alert falls back to null when the JSON omits it.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class StoreOpenAlertLookupResponse(
    val alert: StoreOpenAlertResponse? = null
)
