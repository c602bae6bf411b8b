package com.dorlaren.customer.data

import kotlinx.serialization.Serializable

/**
 * Cursor paging info of a list response: { next_cursor, has_more }.
 */
@Serializable
data class ListPageInfo(
    val next_cursor: String? = null,
    val has_more: Boolean = false,
) {
    /**
     * Null unless has_more, so a leftover next_cursor never starts another page.
     */
    val next: String?
        get() = if (has_more) next_cursor else null
}
