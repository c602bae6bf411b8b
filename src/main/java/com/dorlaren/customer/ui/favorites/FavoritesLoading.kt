package com.dorlaren.customer.ui.favorites

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.dorlaren.customer.ui.browse.BrowseLoading

// Loading placeholder shown inside the favorites scrolling page
internal object FavoritesLoading {
    /**
     * Held in one object, so every use shares the same lambda instance.
     */
    val content: @Composable ColumnScope.() -> Unit = { BrowseLoading() }
}
