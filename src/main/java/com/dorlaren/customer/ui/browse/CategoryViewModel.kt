package com.dorlaren.customer.ui.browse

/**
 * The number of results in a fully loaded list: the item count of a loaded page without a next cursor,
 * otherwise `null`, so no count is shown that the next page would make wrong.
 */
fun <T> LoadState<PagedList<T>>.knownCount(): Int? {
    val page = (this as? LoadState.Loaded<PagedList<T>>)?.value ?: return null
    if (page.nextCursor != null) return null
    // A last page whose items are null yields null, not zero.
    return page.items?.size
}
