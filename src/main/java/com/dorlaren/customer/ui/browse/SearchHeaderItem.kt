package com.dorlaren.customer.ui.browse

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The top header, showing the town name of the browse scope.
 */
internal class SearchHeaderItem(private val scope: BrowseScope) {
    /**
     * Shows only the town name of the scope fixed at construction.
     */
    @Composable
    fun invoke(item: LazyItemScope) {
        SearchHeader(townName = scope.townName)
    }
}
