/*
 * Shows a town's category list and one category's products and stores tabs, each driven by a view
 * model fetched from the ViewModelStore under a key built from the browse scope. Each screen
 * collects its view model's state flow and maps the three LoadState cases to skeleton
 * placeholders, a failure view with a retry, or content. CategoryScreen also keeps the chosen tab
 * and the filter panel's open flag in saveable state per category. The saved tab seeds a newly
 * created view model, and an effect copies the view model's tab back after every change. The tab
 * lists are built by LazyListScope extensions that emit keyed items and fall back to an empty
 * state that depends on whether any filters for that tab are active.
 */
package com.dorlaren.customer.ui.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.SkeletonCard
import com.dorlaren.core.ui.SkeletonLine
import com.dorlaren.customer.R
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.ProductCardModel
import com.dorlaren.customer.data.StoreCardModel
import com.dorlaren.customer.ui.components.DorlarenTabItem
import com.dorlaren.customer.ui.components.DorlarenTabs
import com.dorlaren.customer.ui.components.EmptyState
import com.dorlaren.customer.ui.components.NotFoundState
import com.dorlaren.customer.ui.components.PrimaryAction
import com.dorlaren.customer.ui.components.ScreenTopBar
import com.dorlaren.customer.ui.components.ScrollingPage
import com.dorlaren.customer.ui.components.SecondaryAction

/**
 * Town-wide category browsing: the category list, and a category's products/stores tabs.
 */
@Composable
fun CategoriesScreen(
    repository: CustomerRepository,
    scope: BrowseScope,
    actions: BrowseActions,
    onBack: () -> Unit,
    banner: @Composable () -> Unit = {},
) {
    // The initializer runs only when the store has no view model under this key, so the town id is
    // captured once; a different scope key gives a separate view model with its own loading.
    val viewModel: CategoriesViewModel = viewModel(key = "categories-${scope.key}") {
        CategoriesViewModel(repository, scope.townId)
    }
    // collectAsState recomposes the screen on each new state emission, so the when below always
    // follows the latest load result.
    val state by viewModel.state.collectAsState()
    Scaffold(
        topBar = {
            Column {
                ScreenTopBar(title = stringResource(R.string.customer_categories_title), onBack = onBack)
                banner()
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        when (val loaded = state) {
            // While loading, a title-sized line and three sector skeletons stand in for the list.
            LoadState.Loading -> ScrollingPage(Modifier.padding(padding)) {
                BrowsePlaceholder(Modifier.padding(bottom = DorlarenSpacing.md))
                repeat(3) { CategorySectorSkeleton(Modifier.fillMaxWidth().padding(bottom = DorlarenSpacing.md)) }
            }

            is LoadState.Failed -> ScrollingPage(Modifier.padding(padding)) {
                // The retry button calls the view model's load, the same entry point the whole
                // list uses.
                BrowseFailure(loaded, stringResource(R.string.customer_categories_load_error), onRetry = viewModel::load)
            }

            is LoadState.Loaded -> {
                val categories = loaded.value
                // An empty result shows a centred empty state in a scrolling page instead of an
                // empty LazyColumn.
                if (categories.isEmpty()) {
                    ScrollingPage(Modifier.padding(padding)) {
                        EmptyState(icon = Icons.Outlined.Category, title = stringResource(R.string.customer_categories_empty))
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().padding(padding),
                        contentPadding = PaddingValues(DorlarenSpacing.lg),
                        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
                    ) {
                        // Each sector adds one heading item keyed "sector-<id>" followed by its
                        // category rows, so sector ids must be distinct, because LazyColumn keys
                        // must be unique within the list.
                        categories.forEach { sector ->
                            item(key = "sector-${sector.id}") {
                                SectorHeading(sector, Modifier.padding(top = DorlarenSpacing.xs, bottom = DorlarenSpacing.md))
                            }
                            categoryRows(sector.categories, actions.onOpenCategory)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun CategoryScreen(
    repository: CustomerRepository,
    scope: BrowseScope,
    categoryId: String,
    actions: BrowseActions,
    onBack: () -> Unit,
    onHome: () -> Unit,
    banner: @Composable () -> Unit = {},
) {
    // Tab the view model is created with, saved per category.
    val seededTab = rememberSaveable(categoryId) { mutableStateOf(CategoryTab.Products) }
    // Whether the filter panel is expanded, saved per category.
    val panelOpen = rememberSaveable(categoryId) { mutableStateOf(false) }
    val viewModel: CategoryViewModel = viewModel(
        // Keyed on the category too, so each category gets its own view model.
        key = "category-${scope.key}-$categoryId",
    ) {
        // seededTab.value is read only when the view model is created; for example, if Stores was
        // saved and the view model is later recreated, it starts on Stores instead of Products.
        CategoryViewModel(repository, scope.townId, categoryId, scope.timezone, seededTab.value)
    }
    val loaded by viewModel.state.collectAsState()
    val filters by viewModel.filters.collectAsState()
    val tab by viewModel.tab.collectAsState()
    // Null while loading, on failure, or when the category was not found, so the top bar title
    // below falls back to an empty string in those cases.
    val outcome = (loaded as? LoadState.Loaded)?.value as? CategoryOutcome.Found
    // Keep the saved tab in step with the view model's tab.
    androidx.compose.runtime.LaunchedEffect(tab) { seededTab.value = tab }

    Scaffold(
        topBar = {
            Column {
                ScreenTopBar(title = outcome?.name.orEmpty(), onBack = onBack)
                banner()
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        val modifier = Modifier.padding(padding)
        // The outer when covers the category load, and the inner when splits a loaded result into
        // not found and found.
        when (val loadedState = loaded) {
            LoadState.Loading -> {
                ScrollingPage(modifier) {
                    BrowsePlaceholder(Modifier.padding(bottom = DorlarenSpacing.md))
                    repeat(3) { CategoryRowSkeleton(Modifier.fillMaxWidth().padding(bottom = DorlarenSpacing.md)) }
                }
            }
            is LoadState.Failed -> {
                ScrollingPage(modifier) {
                    BrowseFailure(loadedState, stringResource(R.string.customer_category_load_error), onRetry = viewModel::load)
                }
            }
            is LoadState.Loaded -> when (val current = loadedState.value) {
                // A missing category shows the not-found view, whose action calls onHome rather
                // than onBack.
                CategoryOutcome.NotFound -> NotFoundState(onHome, modifier)
                is CategoryOutcome.Found -> {
                    // fillMaxSize comes before the Scaffold padding, so the list fills the whole
                    // area and the padding insets it from the bars.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize().then(modifier),
                        contentPadding = PaddingValues(DorlarenSpacing.lg),
                        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
                    ) {
                        // The header, filter and tab items have fixed keys, so they keep their
                        // list positions and state when a tab switch replaces the section items
                        // below them.
                        item(key = "meta") {
                            CategoryHeader(
                                category = current,
                                scopeLabel = scope.townName,
                                modifier = Modifier.padding(bottom = DorlarenSpacing.xs),
                            )
                        }
                        // Passing the tab and filters through rememberUpdatedState hands the
                        // header State objects that always hold the latest values.
                        item(key = "filters") {
                            // No category choices are offered, because this screen is already fixed
                            // to one category. The badge counts only the filters that apply to the
                            // current tab, and the panel follows the tab over the same filter state.
                            CategoryFilterHeader(
                                panelOpen = panelOpen,
                                viewModel = viewModel,
                                outcome = current,
                                tab = rememberUpdatedState(tab),
                                filters = rememberUpdatedState(filters),
                            )
                        }
                        item(key = "tabs") {
                            // Index 0 maps to Products, and every other index maps to Stores, both
                            // when the selection is shown and when a tap is handled.
                            DorlarenTabs(
                                tabs = listOf(
                                    DorlarenTabItem(stringResource(R.string.customer_category_tab_products)),
                                    DorlarenTabItem(stringResource(R.string.customer_category_tab_stores)),
                                ),
                                selectedIndex = if (tab == CategoryTab.Products) 0 else 1,
                                onSelect = { index ->
                                    viewModel.selectTab(
                                        if (index == 0) CategoryTab.Products else CategoryTab.Stores,
                                    )
                                },
                            )
                        }
                        // Only the selected tab's section is emitted. Its filtered flag is true
                        // only when filters that apply to this tab are active, so filters set for
                        // the other tab alone still give the plain empty state here.
                        when (tab) {
                            CategoryTab.Products -> categoryProducts(current.products, filters.activeCount(tab) > 0, viewModel, actions)
                            CategoryTab.Stores -> categoryStores(current.stores, filters.activeCount(tab) > 0, viewModel, actions)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Turns the products section state into list items, each keyed with a "products-" prefix.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.categoryProducts(
    section: LoadState<PagedList<ProductCardModel>>,
    filtered: Boolean,
    viewModel: CategoryViewModel,
    actions: BrowseActions,
) {
    when (section) {
        LoadState.Loading -> item(key = "products-loading") {
            CategorySectionSkeleton(BrowseSkeletonKind.Products, Modifier.fillMaxWidth().padding(vertical = DorlarenSpacing.sm))
        }
        is LoadState.Failed -> item(key = "products-failed") {
            // This retry calls retryList rather than load, which the screen-wide failure above
            // uses.
            BrowseFailure(section, stringResource(R.string.customer_category_load_error), onRetry = viewModel::retryList)
        }
        is LoadState.Loaded -> if (section.value.items.isEmpty()) {
            item(key = "products-empty") {
                CategoryEmpty(filtered, R.string.customer_search_empty_filtered, viewModel, actions)
            }
        } else {
            productRows(section.value.items, actions.onOpenTarget)
            // The footer receives the whole PagedList, along with separate callbacks for loading
            // the next page and retrying a failed one.
            moreFooter(section.value, "products", viewModel::loadMoreProducts, viewModel::retryMoreProducts)
        }
    }
}

/**
 * Mirrors categoryProducts for stores with a "stores-" key prefix, so a tab switch swaps in
 * different items instead of reusing product keys.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.categoryStores(
    section: LoadState<PagedList<StoreCardModel>>,
    filtered: Boolean,
    viewModel: CategoryViewModel,
    actions: BrowseActions,
) {
    when (section) {
        LoadState.Loading -> item(key = "stores-loading") {
            CategorySectionSkeleton(BrowseSkeletonKind.Stores, Modifier.fillMaxWidth().padding(vertical = DorlarenSpacing.sm))
        }
        is LoadState.Failed -> item(key = "stores-failed") {
            BrowseFailure(section, stringResource(R.string.customer_category_load_error), onRetry = viewModel::retryList)
        }
        is LoadState.Loaded -> if (section.value.items.isEmpty()) {
            item(key = "stores-empty") {
                // Stores use the category-specific filtered-empty message, while products reuse
                // the search screen's message.
                CategoryEmpty(filtered, R.string.customer_category_empty_filtered, viewModel, actions)
            }
        } else {
            storeRows(section.value.items, actions.onOpenTarget)
            moreFooter(section.value, "stores", viewModel::loadMoreStores, viewModel::retryMoreStores)
        }
    }
}

/**
 * filteredMessage is a string resource id, and it is shown only when filtered is true.
 */
@Composable
private fun CategoryEmpty(
    filtered: Boolean,
    filteredMessage: Int,
    viewModel: CategoryViewModel,
    actions: BrowseActions,
) {
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (filtered) {
            // The active filters matched nothing: offer to clear them.
            EmptyState(
                icon = Icons.Outlined.Tune,
                title = stringResource(filteredMessage),
                illustrationKey = "no_results",
            )
            SecondaryAction(stringResource(R.string.customer_search_clear_filters_action), viewModel::clearFilters)
        } else {
            EmptyState(
                icon = Icons.Outlined.Storefront,
                title = stringResource(R.string.customer_category_empty),
                illustrationKey = "nothing_here",
            )
            // With no filters to clear, the action sends the user to the category list, using that
            // screen's title as its label.
            PrimaryAction(stringResource(R.string.customer_categories_title), actions.onOpenCategories)
        }
    }
}

/** Which list a section skeleton stands in for. */
private enum class BrowseSkeletonKind { Products, Stores }

/** A title-sized placeholder line shown above the loading skeletons. */
@Composable
private fun BrowsePlaceholder(modifier: Modifier = Modifier) {
    // A 24dp line at half the available width.
    SkeletonLine(modifier = modifier, height = 24.dp, widthFraction = 0.5f)
}

/** A sector heading line over one row of category tiles. */
@Composable
private fun CategorySectorSkeleton(modifier: Modifier = Modifier) {
    // A heading line at 40% of the width, followed by a row of tiles.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md)) {
        SkeletonLine(widthFraction = 0.4f)
        Row(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md)) {
            // Four tiles share the width equally, and aspectRatio(1f) makes each one a circle as
            // tall as it is wide.
            repeat(4) {
                Box(
                    Modifier
                        .weight(1f)
                        .aspectRatio(1f)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                )
            }
        }
    }
}

/** One placeholder result row. */
@Composable
private fun CategoryRowSkeleton(modifier: Modifier = Modifier) {
    // A single card-shaped placeholder for one result row.
    SkeletonCard(modifier)
}

/** A tab's list while its first page loads: two product cards a row, or store rows. */
@Composable
private fun CategorySectionSkeleton(kind: BrowseSkeletonKind, modifier: Modifier = Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md)) {
        // Three skeleton rows: for products each row holds two equally weighted cards, six in all,
        // and for stores each row holds one full-width card, three in all.
        repeat(3) {
            when (kind) {
                BrowseSkeletonKind.Products ->
                    Row(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md)) {
                        SkeletonCard(Modifier.weight(1f))
                        SkeletonCard(Modifier.weight(1f))
                    }
                BrowseSkeletonKind.Stores -> SkeletonCard()
            }
        }
    }
}
