package com.dorlaren.customer.ui.browse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Loads further pages of one cursor-paginated list. The list itself is read through [get] and written
 * through [set]; a page that arrives after the list's cursor has moved on is dropped.
 */
internal class MorePages<T>(
    private val scope: CoroutineScope,
    private val idOf: (T) -> String,
    private val read: suspend (String) -> Result<ListPage<T>>,
    private val get: () -> PagedList<T>?,
    private val set: (PagedList<T>) -> Unit,
) {
    private var job: Job? = null

    /** Cursors already asked, so a server repeating one can't send the reader fetching it again. */
    private val asked = HashSet<String>()

    /** Cancel any load in flight and forget the cursors asked so far. */
    fun reset() {
        job?.cancel()
        job = null
        asked.clear()
    }

    fun loadMore() {
        val current = get() ?: return
        if (current.more == MoreState.Idle) start(current)
    }

    fun retry() {
        val current = get() ?: return
        // Only a Failed list is retried; the cursor was released on failure, so it can be asked
        // again.
        if (current.more == MoreState.Failed) start(current)
    }

    private fun start(current: PagedList<T>) {
        // A null cursor means the last page is already loaded.
        val cursor = current.nextCursor ?: return
        // A cursor already in asked starts nothing, even after the list has left Loading.
        if (!asked.add(cursor)) return
        set(current.copy(more = MoreState.Loading))
        // The list is marked Loading before launching, so a second loadMore call sees Loading and
        // starts nothing.
        job = scope.launch {
            val result = read(cursor)
            val latest = get()
            // The list is gone or has moved past this cursor since the page was asked for.
            if (latest == null || latest.nextCursor != cursor) return@launch
            result.fold(
                onSuccess = { page ->
                    // A cursor already asked closes the series instead of looping forever.
                    val next = page.nextCursor?.takeIf { it !in asked }
                    set(latest.appended(page.items, next, idOf))
                },
                onFailure = {
                    // A failed load releases its cursor, so a retry can fetch the same page.
                    asked -= cursor
                    set(latest.copy(more = MoreState.Failed))
                },
            )
        }
    }
}
