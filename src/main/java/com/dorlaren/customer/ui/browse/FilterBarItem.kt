/*
 * Builds the filter bar row from the search inputs, the category list and the current load state.
 * The result count is set only when results are Loaded and the selected tab's list has no next
 * page; otherwise it is null. The panel-open flag is a MutableState that is passed in, so the
 * bar's open/close callback writes straight into it.
 */
package com.dorlaren.customer.ui.browse

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.dorlaren.customer.data.CategoryTileModel

/**
 * The filter bar. When results are loaded it also gets the known result count
 * of the selected tab.
 */
internal class FilterBarItem(
    private val scope: BrowseScope,
    private val current: LoadState<SearchResults>,
    private val panelOpen: MutableState<Boolean>,
    private val viewModel: SearchViewModel,
    private val inputs: State<SearchInputs>,
    private val categories: State<List<CategoryTileModel>?>,
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        val searchInputs = inputs.value
        // Categories not yet available (null) are shown as an empty list.
        val categoryList = categories.value ?: emptyList()
        val currency = scope.currency
        // For example, on the Products tab, a Loaded state whose 12 products have a null
        // nextCursor gives 12. A Failed state, or a list that still has a next page, gives null.
        val count =
            (current as? LoadState.Loaded<SearchResults>)
                ?.value
                ?.let { it.knownCount(searchInputs.tab) }
        val isOpen = panelOpen.value
        // The callback is remembered per panelOpen state object, so the same lambda is reused
        // across recompositions.
        val onOpen: (Boolean) -> Unit = remember(panelOpen) { { open -> panelOpen.value = open } }
        SearchFilterBar(
            inputs = searchInputs,
            categories = categoryList,
            currency = currency,
            resultCount = count,
            panelOpen = isOpen,
            onPanelOpenChange = onOpen,
            viewModel = viewModel,
        )
    }
}
