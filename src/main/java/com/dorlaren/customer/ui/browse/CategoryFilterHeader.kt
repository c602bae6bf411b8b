/*
 * Lays out the category list header as one column: the filter row, the sort and filter panel, then
 * the active-tag row. Every value is read from the tab and filter states on each composition. Each
 * change goes through the view model, which drops and rereads the lists. The only state written
 * here is the panel's open flag: the row's button sets it true, and the panel's callback sets it
 * to any value.
 */
package com.dorlaren.customer.ui.browse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.customer.R
import com.dorlaren.customer.data.SearchSort

/**
 * Header item: the filter/sort row, the sort + filter panel, and the active-filter chips.
 *
 * The filter row tracks the Products/Stores tab: "Available only" is offered for products only, and the
 * sort options are scoped to the tab.
 */
@Composable
internal fun LazyItemScope.CategoryFilterHeader(
    panelOpen: MutableState<Boolean>,
    viewModel: CategoryViewModel,
    outcome: CategoryOutcome,
    tab: State<CategoryTab>,
    filters: State<StoreFilters>
) {
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md)) {
        // Tab-scoped controls hang on this flag. For stores, availableOnly goes to the panel as
        // null and the flag after it is true.
        val products = tab.value == CategoryTab.Products
        SearchFilterRow(
            filters.value.activeCount(tab.value),
            { panelOpen.value = true },
            filters.value.openNow,
            viewModel::setOpenNow,
            filters.value.deliversToMyTown,
            viewModel::setDeliversToMyTown,
            products,
            filters.value.hasDiscount,
            viewModel::setHasDiscount,
            filters.value.acceptsPickup,
            viewModel::setAcceptsPickup
        )
        // The cast throws unless the outcome is Found, so this header may only be composed once
        // the category has been found.
        val found = outcome as CategoryOutcome.Found
        // The count comes from knownCount, so it stays null while the current tab's list is
        // loading, has failed or still has a next page.
        FilterSortPanel(
            FilterPanelState(
                filters.value.shownSort(tab.value),
                filters.value.sortOptions(tab.value),
                if (products) filters.value.availableOnly else null,
                !products,
                filters.value.minRating,
                if (products) found.products.knownCount() else found.stores.knownCount()
            ),
            viewModel,
            panelOpen.value,
            { panelOpen.value = it }
        )
        // Only the Sort tag is read here; the other tag slots are passed as null with no-op
        // actions.
        val tags = filters.value.activeTags(tab.value)
        ActiveTags(
            null,
            {},
            null,
            {},
            stringResource(R.string.customer_search_clear_all),
            viewModel::clearFilters,
            if (ActiveFilterTagId.Sort in tags) {
                // The tag shows the label of the sort in view. Tapping it sets SearchSort.Default,
                // which goes through changeFilters and rereads the list.
                stringResource(
                    R.string.customer_search_sort_tag,
                    stringResource(sortLabelRes(filters.value.shownSort(tab.value)))
                )
            } else {
                null
            },
            { viewModel.setSort(SearchSort.Default) }
        )
    }
}
