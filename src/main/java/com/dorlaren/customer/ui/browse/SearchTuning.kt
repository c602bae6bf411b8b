package com.dorlaren.customer.ui.browse

import com.dorlaren.customer.data.ProductCardModel
import com.dorlaren.customer.data.StoreCardModel

// Tuning constants
const val MIN_QUERY_LENGTH = 2
const val SEARCH_DEBOUNCE_MS = 400L

/** The item count of the tab's list once it has no next page, else null. */
fun SearchResults.knownCount(
    tab: SearchResultsTab,
): Int? = when (tab) {
    // For example, 20 items with no next cursor give 20; any next cursor gives null.
    SearchResultsTab.Products -> products.takeIf { it.nextCursor == null }?.items?.size
    SearchResultsTab.Stores -> stores.takeIf { it.nextCursor == null }?.items?.size
}
