package com.dorlaren.customer.ui.browse

import com.dorlaren.customer.data.SearchSort

/** The store-list filter sheet's state (Stores/Products tabs). */
data class StoreFilters(
    val openNow: Boolean = false,
    val deliversToMyTown: Boolean = false,
    val acceptsPickup: Boolean = false,
    val hasDiscount: Boolean = false,
    val availableOnly: Boolean = false,
    val minRating: Int? = null,
    val sort: SearchSort = SearchSort.Default,
) {
    /** The sort options for the current [tab]: the product or the store sort list. */
    fun sortOptions(tab: CategoryTab): List<SearchSort> =
        if (tab == CategoryTab.Products) SearchSort.forProducts else SearchSort.forStores

    /** The active sort clamped to [sortOptions]; falls back to [SearchSort.Default]. */
    fun shownSort(tab: CategoryTab): SearchSort =
        if (sort in sortOptions(tab)) sort else SearchSort.Default

    /**
     * Only the Products tab maps to the product list; every other tab uses the store list. Price
     * and category are never offered from this sheet.
     */
    fun filterContext(tab: CategoryTab) = FilterContext(
        list = if (tab == CategoryTab.Products) FilterList.Products else FilterList.Stores,
        priceOffered = false,
        categoryOffered = false,
    )

    /**
     * Sort counts as active only after clamping to the tab, so a sort the tab doesn't offer adds
     * nothing. priceSet and categorySelected are never set here.
     */
    fun activeChoices(tab: CategoryTab) = ActiveFilterChoices(
        context = filterContext(tab),
        openNow = openNow,
        deliversToMyTown = deliversToMyTown,
        acceptsPickup = acceptsPickup,
        hasDiscount = hasDiscount,
        availableOnly = availableOnly,
        minRating = minRating,
        priceSet = false,
        categorySelected = false,
        sortApplied = shownSort(tab) != SearchSort.Default,
    )

    /** The shared active-filter count for the current [tab]. */
    fun activeCount(tab: CategoryTab): Int = activeFilterCount(activeChoices(tab))

    /** The shared active-filter tag ids for the current [tab]. */
    fun activeTags(tab: CategoryTab): List<ActiveFilterTagId> =
        activeFilterTags(activeChoices(tab))
}
