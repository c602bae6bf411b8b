/*
 * Holds one page of orders; a missing page field deserializes as OrdersPageInfo with no cursor and
 * has_more false.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class OrdersListResponse(
    val items: List<OrderResponse>,
    val page: OrdersPageInfo = OrdersPageInfo()
)
