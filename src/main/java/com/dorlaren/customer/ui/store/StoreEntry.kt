package com.dorlaren.customer.ui.store

import androidx.compose.runtime.Composable

/**
 * One entry of the store page's vertical list.
 */
internal class StoreEntry(
    val key: String,
    /** The tab this entry belongs to, if any. */
    val tabIndex: Int? = null,
    /**
     * Rendered as a sticky header, pinned to the top while the page scrolls past.
     */
    val sticky: Boolean = false,
    val content: @Composable () -> Unit,
)
