package com.dorlaren.core.network

/**
 * The most pages a cursor list will read in one pass.
 *
 * A safety net for a service that never ends its list: reaching this count means the read was cut
 * short, so the caller gets an error instead of showing something it might treat as the whole list.
 */
const val MAX_LIST_PAGES = 20

/**
 * Reads a whole cursor list and returns every item across all of its pages. [fetch] asks of the
 * service ONE page, given the cursor that came with the previous one (null for the first page) and
 * handing back that page's items with the next cursor; this reads onward until a page ends with no
 * (or a blank) cursor.
 *
 * Only the cursor decides when the read stops. The loop checks that a new cursor was actually
 * received before reading again, and gives up after [MAX_LIST_PAGES] pages so a list that never
 * ends cannot spin forever. Either fails the read instead of handing back a list it cannot show
 * whole.
 */
suspend fun <T> readAllPages(fetch: suspend (cursor: String?) -> CursorPage<T>): List<T> {
    val items = mutableListOf<T>()
    var cursor: String? = null
    var pages = 0
    do {
        val page = fetch(cursor)
        items += page.items
        pages++
        val next = page.nextCursor?.takeIf { it.isNotBlank() } ?: break
        // This catches only a cursor that repeats the one just sent; a longer cycle is stopped by
        // the page cap below.
        check(next != cursor) { "the list's cursor did not advance: $next" }
        // Checked only when another page would follow: 20 full pages ending without a cursor
        // succeed, while a 20th page that has a cursor throws and drops every item read.
        check(pages < MAX_LIST_PAGES) { "the list did not end within $MAX_LIST_PAGES pages: it may not be shown as the whole list" }
        cursor = next
    } while (true)
    return items
}
