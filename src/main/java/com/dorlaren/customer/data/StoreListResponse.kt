/*
 * Carries one decoded page of store card results.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * Only items is required in JSON; missing page or zero_result use defaults.
 */
@Serializable
data class StoreListResponse(
    val items: List<StoreCardResult>,
    val page: ListPageInfo = ListPageInfo(),
    val zero_result: ZeroResult? = null,
)
