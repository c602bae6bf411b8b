package com.dorlaren.core.network

/** One decoded cursor page: the items plus the cursor the service needs for the next page. */
data class CursorPage<T>(
    val items: List<T>,
    /** The cursor of the next page, or null when this is the last page. */
    val nextCursor: String?,
)
