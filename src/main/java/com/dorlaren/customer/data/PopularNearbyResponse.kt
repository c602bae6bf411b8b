package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/** Popular products nearby. */
@Serializable
data class PopularNearbyResponse(
    val items: List<SearchProductResult>,
)
