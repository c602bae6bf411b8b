/*
 * Holds the search screen's query, tab, sort and filter values as plain defaults-backed data, and
 * derives everything else from them on each access. The tab decides the sort options, the filter
 * context and which choices are applied. Those choices feed activeFilterCount and
 * activeFilterTags, so the badge and the tag row read one snapshot.
 */
package com.dorlaren.customer.ui.browse

import com.dorlaren.customer.data.SearchSort

/** Pure render inputs for the search screen. */
data class SearchInputs(
    val query: String = "",
    val tab: SearchResultsTab = SearchResultsTab.Products,
    val sort: SearchSort = SearchSort.Default,
    val openNow: Boolean = false,
    val deliversToMyTown: Boolean = false,
    val acceptsPickup: Boolean = false,
    val hasDiscount: Boolean = false,
    val availableOnly: Boolean = false,
    val minRating: Int? = null,
    val categoryId: String? = null,
    val priceMin: Double? = null,
    val priceMax: Double? = null,
) {
    /** Pick option set by tab. */
    val sortOptions: List<SearchSort>
        get() = if (tab == SearchResultsTab.Products) SearchSort.forProducts else SearchSort.forStores

    /** An applied sort not valid for the tab counts as Default. */
    val shownSort: SearchSort
        get() = if (sortOptions.contains(sort)) sort else SearchSort.Default

    /**
     * Only the product tab offers a category, while both tabs offer price.
     */
    val filterContext: FilterContext
        get() = FilterContext(
            list = if (tab == SearchResultsTab.Products) FilterList.Products else FilterList.Stores,
            categoryOffered = tab == SearchResultsTab.Products,
            priceOffered = true, // search always offers a price filter
        )

    /**
     * A sort outside the current tab's options falls back to Default through shownSort, so it is
     * neither counted nor tagged. Either price bound alone marks price as set.
     */
    val activeChoices: ActiveFilterChoices
        get() = ActiveFilterChoices(
            context = filterContext,
            openNow = openNow,
            deliversToMyTown = deliversToMyTown,
            acceptsPickup = acceptsPickup,
            hasDiscount = hasDiscount,
            availableOnly = availableOnly,
            minRating = minRating,
            categorySelected = categoryId != null,
            priceSet = priceMin != null || priceMax != null,
            sortApplied = shownSort != SearchSort.Default,
        )

    /**
     * Example on the Stores tab with openNow, hasDiscount and minRating 4: the count is 2, because
     * discount only counts for products.
     */
    val activeCount: Int get() = activeFilterCount(activeChoices)
    val activeTags: List<ActiveFilterTagId> get() = activeFilterTags(activeChoices)
    val hasActiveFilters: Boolean get() = activeCount > 0
}
