/*
 * Serializable paging metadata; absent fields decode as a null cursor and has_more false.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class NotificationsPageInfo(
    val next_cursor: String? = null,
    val has_more: Boolean = false,
)
