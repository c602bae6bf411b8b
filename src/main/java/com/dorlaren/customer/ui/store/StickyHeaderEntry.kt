package com.dorlaren.customer.ui.store

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Content of an entry shown as a sticky header of the lazy list. */
internal class StickyHeaderEntry(private val entry: StoreEntry) {

    /**
     * Draws the entry's content unchanged, adding no wrapper of its own.
     */
    @Composable
    fun LazyItemScope.Content() {
        entry.content()
    }
}
