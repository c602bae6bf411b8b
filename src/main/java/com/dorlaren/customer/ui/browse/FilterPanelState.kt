package com.dorlaren.customer.ui.browse

import com.dorlaren.customer.data.SearchSort

/**
 * The filter sheet's state — the sort and its options, the availability toggle, the rating
 * threshold and whether it is shown, and the current result count.
 */
data class FilterPanelState(
    val sort: SearchSort,
    val sortOptions: List<SearchSort>,
    val availableOnly: Boolean?,
    val showMinRating: Boolean,
    val minRating: Int?,
    val resultCount: Int?,
)
