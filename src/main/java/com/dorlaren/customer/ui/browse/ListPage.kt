package com.dorlaren.customer.ui.browse

/**
 * A page of items with the backend's cursor and, for an empty page, the reason given.
 */
internal class ListPage<T>(
    val items: List<T>,
    val nextCursor: String?,
    val zeroReason: String? = null,
) {
    /**
     * zeroReason is dropped here; only items and cursor reach the PagedList.
     */
    fun toPagedList() = PagedList<T>(items, nextCursor)
}
