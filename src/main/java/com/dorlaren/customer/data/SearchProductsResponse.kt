package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/** Product search response: a page of items plus an optional zero-result payload. */
@Serializable
data class SearchProductsResponse(
    val items: List<SearchProductResult>,
    val page: ListPageInfo = ListPageInfo(),
    val zero_result: ZeroResult? = null,
)
