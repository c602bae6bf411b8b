/*
 * Renders a town-scoped search screen as one lazy list: a header, the search box, and then either
 * a failure notice or the filter bar, the tab switcher and the rows of the selected tab. All data
 * comes from a SearchViewModel kept per scope key, whose typed text, inputs, results and category
 * flows are collected as Compose state, and every user action calls back into that model. The only
 * state held here is whether the filter sheet is open, and it is saved across configuration
 * changes. When a tab has no results, a notice is chosen from the server's zero reason and the
 * other tab's results, and each notice offers one recovery action.
 */
package com.dorlaren.customer.ui.browse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CategoryTileModel
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.PriceText
import com.dorlaren.customer.data.SearchSort
import com.dorlaren.customer.ui.components.EmptyState
import com.dorlaren.customer.ui.components.DorlarenSearchField
import com.dorlaren.customer.ui.components.ScreenTitle
import com.dorlaren.customer.ui.components.SecondaryAction
import com.dorlaren.customer.ui.components.priceText

import kotlin.math.roundToInt

/** The search screen: product and store search within the shopper's town, with paged results */
@Composable
fun SearchScreen(
    repository: CustomerRepository,
    scope: BrowseScope,
    actions: BrowseActions,
    discountRequested: Boolean = false,
    onDiscountRequestHandled: () -> Unit = {},
) {
    // The key includes scope.key, so each scope gets its own model. The factory lambda runs only
    // when no model exists yet for that key, so townId, timezone and currency are read once per
    // key.
    val model = viewModel(key = "search-${scope.key}") {
        SearchViewModel(repository, scope.townId, scope.timezone, scope.currency)
    }
    // The search box binds to typedText, while the empty notices quote inputs.query, so these are
    // read from two separate flows.
    val typed by model.typedText.collectAsState()
    val inputs by model.inputs.collectAsState()
    val results by model.results.collectAsState()

    // This is nullable and passed to the filter bar as is. While it is null, the category tag
    // cannot find a name and shows no label.
    val categories by model.categoryOptions.collectAsState()
    // Filter sheet visibility survives configuration changes
    var showFilterSheet by rememberSaveable { mutableStateOf(false) }

    // Only the request flag keys the effect; the handled callback is not a key
    LaunchedEffect(discountRequested) {
        // Calling the handled callback lets the caller reset the flag to false. The next request
        // then changes the key from false to true, which restarts the effect. A request that is
        // never reset could not fire a second time.
        if (discountRequested) {
            model.showDiscountedProducts()
            onDiscountRequestHandled()
        }
    }
    // Every item below has a fixed string key, so the rows keep their identity when the results
    // change between loading, loaded and failed.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(DorlarenSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
    ) {
        item(key = "header") { SearchHeader(scope.townName) }
        item(key = "search-box") {
            SearchRow(
                query = typed,
                onQueryChange = model::onTextChanged,
                onSearch = model::submit,
                onClear = model::clearText,
                onOpenFilters = { showFilterSheet = true },
            )
        }

        // A failure replaces everything below the search box, so the filter bar and the tabs are
        // not shown until the results recover.
        when (val load = results) {
            is LoadState.Failed -> item(key = "failed") { FailedNotice(load, model) }
            else -> {
                // The filter summary leads, then the tabs and the results of the selected tab
                item(key = "filters") {
                    // The count is the number of product items loaded so far, taken from the
                    // products list even on the stores tab. It is null whenever the results are
                    // not Loaded.
                    SearchFilterBar(
                        inputs = inputs,
                        categories = categories,
                        townCurrency = scope.currency,
                        resultCount = if (load is LoadState.Loaded) load.value.products.items.size else null,
                        showSheet = showFilterSheet,
                        onShowSheetChange = { showFilterSheet = it },
                        model = model,
                    )
                }
                // Failed cannot reach this point because the outer when handles it first. The
                // branch exists only to make the when exhaustive.
                when (load) {
                    LoadState.Loading -> item(key = "loading") { BrowseLoading() }
                    is LoadState.Loaded -> searchResults(
                        results = load.value,
                        inputs = inputs,
                        scope = scope,
                        model = model,
                        actions = actions,
                    )
                    is LoadState.Failed -> Unit
                }
            }
        }
    }
}

/**
 * Shows the screen title over a row with a location icon and the town name. The icon has no
 * content description, so only the town text is announced.
 */
@Composable
private fun SearchHeader(townName: String) {
    val colors = MaterialTheme.dorlarenColors
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)) {
        ScreenTitle(stringResource(R.string.customer_search_title))
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)) {
            Icon(
                imageVector = Icons.Outlined.LocationOn,
                contentDescription = null,
                modifier = Modifier.size(DorlarenSize.iconSmall),
                tint = colors.textSecondary,
            )
            // Every town name and query shown in this file goes through bidiIsolate before it is
            // placed in text.
            Text(text = townName.bidiIsolate(), color = colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** Always-visible search box + the filter-sort entry point, side by side */
@Composable
private fun SearchRow(
    query: String,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    onClear: () -> Unit,
    onOpenFilters: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
    ) {
        // weight(1f) gives the field all the width the filters action does not take.
        DorlarenSearchField(
            value = query,
            onValueChange = onQueryChange,
            onSearch = onSearch,
            onClear = onClear,
            modifier = Modifier.weight(1f),
        )
        SecondaryAction(
            stringResource(R.string.customer_search_filters_action),
            onOpenFilters,
            icon = FilterGlyphs.sliders,
        )
    }
}

/**
 * Quick filter toggles, the combined sort+filter sheet and the removable active-filter tags
 * shown above the search results
 */
@Composable
private fun SearchFilterBar(
    inputs: SearchInputs,
    categories: List<CategoryTileModel>?,
    townCurrency: String,
    resultCount: Int?,
    showSheet: Boolean,
    onShowSheetChange: (Boolean) -> Unit,
    model: SearchViewModel,
) {
    // Availability and the price range only apply to the products tab
    val isProductsTab = inputs.tab == SearchResultsTab.Products
    // The discount chip is shown only on the products tab. The other chips are passed their values
    // on both tabs.
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md)) {
        SearchFilterRow(
            activeCount = inputs.activeCount,
            onFilterClick = { onShowSheetChange(true) },
            openNow = inputs.openNow,
            onOpenNow = model::setOpenNow,
            deliversToTown = inputs.deliversToMyTown,
            onDeliversToTown = model::setDeliversToMyTown,
            showDiscountChip = isProductsTab,
            hasDeals = inputs.hasDiscount,
            onHasDeals = model::setHasDiscount,
            acceptsPickup = inputs.acceptsPickup,
            onAcceptsPickup = model::setAcceptsPickup,
        )
        // The positional arguments are, in order: the shown sort, the sort options, availability
        // (null outside the products tab), a flag that is true on the stores tab, the minimum
        // rating and the result count.
        FilterSortPanel(
            state = FilterPanelState(
                inputs.shownSort,
                inputs.sortOptions,
                if (isProductsTab) inputs.availableOnly else null,
                !isProductsTab,
                inputs.minRating,
                resultCount,
            ),
            actions = model,
            visible = showSheet,
            onVisibleChange = onShowSheetChange,
            categories = categories,
            selectedCategoryId = inputs.categoryId,
            onSelectCategory = model::setCategory,
            price = if (isProductsTab) {
                // On the products tab the price state carries the town currency along with the
                // bounds. On the stores tab price is null.
                PriceFilterState(inputs.priceMin, inputs.priceMax, townCurrency)
            } else {
                null
            },
            onPriceRangeChange = model::setPriceRange,
        )
        // Each tag label below is built only when its id is in activeTags; otherwise the label is
        // null.
        val active = inputs.activeTags
        ActiveTags(
            categoryLabel = if (ActiveFilterTagId.Category in active) {
                // This finds the name of the selected category in the loaded options. If the
                // options are still null or no option matches the id, the label stays null even
                // though the tag is active.
                categories?.firstOrNull { it.id == inputs.categoryId }?.name
                    ?.let { name -> stringResource(R.string.customer_search_filter_category_tag, name) }
            } else {
                null
            },
            onClearCategory = { model.setCategory(null) },
            priceLabel = if (ActiveFilterTagId.Price in active) priceTag(inputs, townCurrency) else null,
            onClearPrice = model::clearPriceRange,
            clearAllLabel = stringResource(R.string.customer_search_clear_all),
            onClearAll = model::clearFilters,
            sortLabel = if (ActiveFilterTagId.Sort in active) {
                // The sort's own label resource is resolved first and then placed into the tag
                // template.
                stringResource(R.string.customer_search_sort_tag, stringResource(sortLabelRes(inputs.shownSort)))
            } else {
                null
            },
            onClearSort = { model.setSort(SearchSort.Default) },
        )
    }
}

/** Labels the active price tag: the full range, a minimum or a maximum */
@Composable
private fun priceTag(inputs: SearchInputs, townCurrency: String): String? {
    // roundToInt rounds half up, so a minimum of 9.5 shows as 10 and 9.4 shows as 9. The tag
    // therefore shows whole units even when a bound has a fraction.
    val minPrice = inputs.priceMin?.roundToInt()
    val maxPrice = inputs.priceMax?.roundToInt()
    // The checks run in this order: both bounds give the range text, a minimum alone gives the min
    // template, and a maximum alone gives the max template. For example, min 5.0 with max null
    // gives the min template, and with no bounds there is no tag.
    return when {
        minPrice != null && maxPrice != null -> stringResource(
            R.string.customer_search_filter_price_tag_range,
            priceRangeText(minPrice, maxPrice, townCurrency),
        )
        // The rounded whole amount is turned back into a Double and converted to minor units in
        // the town currency before it is formatted.
        minPrice != null -> stringResource(
            R.string.customer_search_filter_price_tag_min,
            priceText(PriceText.toMinor(minPrice.toDouble(), townCurrency), townCurrency),
        )
        maxPrice != null -> stringResource(
            R.string.customer_search_filter_price_tag_max,
            priceText(PriceText.toMinor(maxPrice.toDouble(), townCurrency), townCurrency),
        )
        else -> null
    }
}

/**
 * This adds items directly to the list rather than composing them. It puts the tabs first, then
 * either the empty notice or the rows and the paging footer of the selected tab.
 */
private fun LazyListScope.searchResults(
    results: SearchResults,
    inputs: SearchInputs,
    scope: BrowseScope,
    model: SearchViewModel,
    actions: BrowseActions,
) {
    // A tab shows its count only once every page of it has been loaded
    item(key = "tabs") {
        // A count appears only when a list has no nextCursor. For example, 20 loaded products with
        // a further cursor show no count.
        ProductsStoresTabs(
            productsSelected = inputs.tab == SearchResultsTab.Products,
            productsCount = results.products.takeIf { it.nextCursor == null }?.items?.size,
            storesCount = results.stores.takeIf { it.nextCursor == null }?.items?.size,
            onSelect = { products -> model.selectTab(if (products) SearchResultsTab.Products else SearchResultsTab.Stores) },
        )
    }
    when (inputs.tab) {
        SearchResultsTab.Products -> when {
            // An empty list gets a notice and no paging footer, because the footer is added only
            // next to rows.
            results.products.items.isEmpty() -> item(key = "products-empty") {
                EmptyProducts(results, inputs, scope, model, actions)
            }
            else -> {
                productRows(
                    products = results.products.items,
                    onOpen = actions.onOpenTarget,
                )
                // The footer receives the whole list, so it can read the paging state. The key
                // prefix keeps its item keys apart from those of the stores footer.
                moreFooter(
                    list = results.products,
                    keyPrefix = "products",
                    onLoadMore = model::loadMoreProducts,
                    onRetry = model::retryMoreProducts,
                )
            }
        }
        SearchResultsTab.Stores -> when {
            results.stores.items.isEmpty() -> item(key = "stores-empty") {
                EmptyStores(results, inputs, scope, model)
            }
            else -> {
                // Store rows open their target through the same onOpenTarget callback that product
                // rows use.
                storeRows(results.stores.items, actions.onOpenTarget)
                moreFooter(
                    list = results.stores,
                    keyPrefix = "stores",
                    onLoadMore = model::loadMoreStores,
                    onRetry = model::retryMoreStores,
                )
            }
        }
    }
}

/**
 * The order of the checks matters. The server reason "filters_too_narrow" wins even when stores
 * match, so clearing the filters is offered before switching tabs.
 */
@Composable
private fun EmptyProducts(
    results: SearchResults,
    inputs: SearchInputs,
    scope: BrowseScope,
    model: SearchViewModel,
    actions: BrowseActions,
) {
    val town = scope.townName.bidiIsolate()
    when {
        // Filtered-empty: the action clears the filters rather than opening categories
        results.productsZeroReason == "filters_too_narrow" -> EmptyNotice(
            icon = Icons.Outlined.Tune,
            title = stringResource(R.string.customer_search_empty_filtered),
            action = stringResource(R.string.customer_search_clear_filters_action),
            onAction = model::clearFilters,
        )
        // Products-empty but stores match: offer a switch to the stores tab
        results.stores.items.isNotEmpty() -> EmptyNotice(
            icon = Icons.Outlined.Storefront,
            title = stringResource(R.string.customer_search_empty_title),
            body = stringResource(R.string.customer_search_empty_products_but_stores),
            action = stringResource(R.string.customer_search_switch_to_stores_tab_action),
            onAction = { model.selectTab(SearchResultsTab.Stores) },
        )
        else -> EmptyNotice(
            icon = Icons.Outlined.SearchOff,
            title = stringResource(R.string.customer_search_empty_title),
            body = if (inputs.query.isNotEmpty()) {
                // A typed query is quoted together with the town. An empty query uses the browse
                // wording, which names only the town.
                stringResource(R.string.customer_search_empty_no_results, inputs.query.bidiIsolate(), town)
            } else {
                stringResource(R.string.customer_search_empty_browse_no_results, town)
            },
            action = stringResource(R.string.customer_categories_title),
            onAction = actions.onOpenCategories,
        )
    }
}

@Composable
private fun EmptyStores(
    results: SearchResults,
    inputs: SearchInputs,
    scope: BrowseScope,
    model: SearchViewModel,
) {
    val town = scope.townName.bidiIsolate()
    // Unlike the products case, there is no categories fallback here. Any reason other than
    // "filters_too_narrow" leads to the switch back to products.
    if (results.storesZeroReason == "filters_too_narrow") {
        EmptyNotice(
            icon = Icons.Outlined.Tune,
            title = stringResource(R.string.customer_search_empty_filtered),
            action = stringResource(R.string.customer_search_clear_filters_action),
            onAction = model::clearFilters,
        )
    } else EmptyNotice(
        icon = Icons.Outlined.SearchOff,
        title = stringResource(R.string.customer_search_empty_stores_title),
        body = if (inputs.query.isNotEmpty()) {
            // This uses the same query test as the products notice, applied to the store strings.
            stringResource(R.string.customer_search_empty_stores_no_results, inputs.query.bidiIsolate(), town)
        } else {
            stringResource(R.string.customer_search_empty_stores_browse_no_results, town)
        },
        // Offers a switch back to the products tab
        action = stringResource(R.string.customer_search_switch_to_products_tab_action),
        onAction = { model.selectTab(SearchResultsTab.Products) },
    )
}

/** A centered zero-result notice with one recovery action */
@Composable
private fun EmptyNotice(icon: ImageVector, title: String, action: String, onAction: () -> Unit, body: String? = null) {
    // The empty-state illustration key is the same for every notice. Only the icon, the texts and
    // the action differ.
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md), horizontalAlignment = Alignment.CenterHorizontally) {
        EmptyState(
            icon = icon,
            title = title,
            description = body,
            illustrationKey = "no_results",
        )
        // The action button sits under the message, centered by the column's horizontal alignment.
        SecondaryAction(action, onAction)
    }
}
