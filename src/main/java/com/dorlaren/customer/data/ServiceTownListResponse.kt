/*
 * Serializable wrapper that holds ServiceTownResponse entries under the "items" key.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class ServiceTownListResponse(
    val items: List<ServiceTownResponse>,
)
