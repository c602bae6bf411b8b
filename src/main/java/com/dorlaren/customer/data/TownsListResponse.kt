/*
 * Decodes one page of towns; a missing page key yields ListPageInfo() defaults.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class TownsListResponse(
    val items: List<TownResponse>,
    val page: ListPageInfo = ListPageInfo(),
)
