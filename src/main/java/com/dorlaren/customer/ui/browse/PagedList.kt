package com.dorlaren.customer.ui.browse

/**
 * One cursor-paginated list as the UI holds it: the items loaded so far, [nextCursor] while another
 * page exists, and [more], the state of the request for that page.
 */
data class PagedList<T>(
    val items: List<T>,
    val nextCursor: String?,
    val more: MoreState = MoreState.Idle,
) {
    /** The list with [page] appended; rows whose id is already in the list are skipped. */
    fun appended(page: List<T>, next: String?, idOf: (T) -> String): PagedList<T> {
        // Ids come from the existing items only, so duplicates within the new page stay: a,b plus
        // b,c,c gives a,b,c,c.
        val shown = items.mapTo(HashSet(), idOf)
        return PagedList(
            items = items + page.filterNot { idOf(it) in shown },
            nextCursor = next,
            more = MoreState.Idle,
        )
    }
}
