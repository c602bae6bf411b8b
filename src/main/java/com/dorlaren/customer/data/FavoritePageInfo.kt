/*
 * Paging metadata; when a field is absent on decode, the defaults mean no cursor and no further
 * page.
 */
package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

@Serializable
data class FavoritePageInfo(val next_cursor: String? = null, val has_more: Boolean = false)
