/*
 * Paging state for an order list; absent fields default to a null next_cursor and has_more false.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class OrdersPageInfo(
    val next_cursor: String? = null,
    val has_more: Boolean = false
)
