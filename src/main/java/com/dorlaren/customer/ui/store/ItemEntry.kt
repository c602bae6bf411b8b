package com.dorlaren.customer.ui.store

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** One entry of a lazy list. */
internal class ItemEntry(private val entry: StoreEntry) {

    /**
     * Draws the entry's content unchanged, adding no wrapper of its own.
     */
    @Composable
    fun LazyItemScope.Content() {
        entry.content()
    }
}
