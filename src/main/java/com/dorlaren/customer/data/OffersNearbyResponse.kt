/*
 * Serializable response body that carries a list of product search results.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class OffersNearbyResponse(
    val items: List<SearchProductResult>,
)
