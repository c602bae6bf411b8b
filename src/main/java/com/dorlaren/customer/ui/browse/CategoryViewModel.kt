/*
 * Loads one category, then its product and store lists page by page, and exposes the result, the
 * filters and the selected tab as state flows. load looks the category up in the town's sectors.
 * On success it sets Found with both lists Loading and reads only the tab in view. The `started`
 * set makes each tab's first page read once per load or filter change. Reloads and filter changes
 * cancel pending reads, reset paging and clear that set. List updates go through updateProducts
 * and updateStores, which do nothing unless the state is Found.
 */
package com.dorlaren.customer.ui.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.ProductCardModel
import com.dorlaren.customer.data.ProductFilters
import com.dorlaren.customer.data.SearchFilters
import com.dorlaren.customer.data.SearchSort
import com.dorlaren.customer.data.StoreCardModel
import com.dorlaren.customer.data.toModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The number of results in a fully loaded list: the item count of a loaded page without a next cursor,
 * otherwise `null`, so no count is shown that the next page would make wrong.
 */
fun <T> LoadState<PagedList<T>>.knownCount(): Int? {
    // Loading or failed states give null. Example: 12 items and no next cursor give 12; 12 items
    // with a cursor give null.
    val page = (this as? LoadState.Loaded<PagedList<T>>)?.value ?: return null
    if (page.nextCursor != null) return null
    return page.items.size
}

/**
 * The filter setters build a copy of the current filters and pass it to changeFilters.
 */
internal class CategoryViewModel(
    private val repository: CustomerRepository,
    private val townId: String,
    private val categoryId: String,
    private val timezone: String,
    initialTab: CategoryTab = CategoryTab.Products,
) : ViewModel(), FilterPanelActions {

    /**
     * The jobs are kept so a newer load or read can cancel the earlier one before starting.
     */
    private var loadJob: Job? = null
    private var productsJob: Job? = null
    private var storesJob: Job? = null

    private val _state = MutableStateFlow<LoadState<CategoryOutcome>>(LoadState.Loading)
    val state: StateFlow<LoadState<CategoryOutcome>> = _state.asStateFlow()

    private val _filters = MutableStateFlow(StoreFilters())
    val filters: StateFlow<StoreFilters> = _filters.asStateFlow()

    private val _tab = MutableStateFlow(initialTab)
    val tab: StateFlow<CategoryTab> = _tab.asStateFlow()

    /**
     * Holds the tabs whose first page has been requested since the last load or filter change;
     * selectTab reads a tab only when it is missing here.
     */
    private val started = mutableSetOf<CategoryTab>()

    /**
     * get and set let the paging helper read and replace the loaded product list inside Found; get
     * is null in any other state.
     */
    private val moreProducts = MorePages(
        scope = viewModelScope,
        idOf = ProductCardModel::id,
        read = ::readProducts,
        get = { (found()?.products as? LoadState.Loaded)?.value },
        set = { updateProducts(LoadState.Loaded(it)) },
    )

    private val moreStores = MorePages(
        scope = viewModelScope,
        idOf = StoreCardModel::id,
        read = ::readStores,
        get = { (found()?.stores as? LoadState.Loaded)?.value },
        set = { updateStores(LoadState.Loaded(it)) },
    )

    /**
     * The category lookup starts as soon as the view model is created.
     */
    init {
        load()
    }

    fun load() {
        // The order matters: cancel the old lookup, drop the list reads and paging, then show
        // Loading.
        loadJob?.cancel()
        dropLists()
        _state.value = LoadState.Loading
        loadJob = viewModelScope.launch {
            repository.listCategories(townId).fold(
                onSuccess = { sectors ->
                    val category = sectors.items
                        .flatMap { it.categories }
                        .firstOrNull { it.id == categoryId }
                    if (category == null) {
                        // An id found in no sector gives NotFound, not a failure.
                        _state.value = LoadState.Loaded(CategoryOutcome.NotFound)
                    } else {
                        // A null store_count shows as 0.
                        _state.value = LoadState.Loaded(
                            CategoryOutcome.Found(
                                name = category.name,
                                storeCount = category.store_count ?: 0,
                                products = LoadState.Loading,
                                stores = LoadState.Loading,
                            ),
                        )
                        // Only the tab in view is read; selectTab reads the other one on its first
                        // visit.
                        readList(_tab.value)
                    }
                },
                onFailure = { _state.value = failedFrom(it) },
            )
        }
    }

    /**
     * Switches to a tab, reading its list on the first visit only.
     */
    fun selectTab(tab: CategoryTab) {
        _tab.value = tab
        // Before Found there are no lists to fill, so the switch is only recorded, and load reads
        // the current tab once the category is found.
        if (found() != null && tab !in started) readList(tab)
    }

    // FilterPanelActions

    override fun setOpenNow(on: Boolean) = changeFilters(_filters.value.copy(openNow = on))
    override fun setDeliversToMyTown(on: Boolean) = changeFilters(_filters.value.copy(deliversToMyTown = on))
    override fun setAcceptsPickup(on: Boolean) = changeFilters(_filters.value.copy(acceptsPickup = on))
    override fun setHasDiscount(on: Boolean) = changeFilters(_filters.value.copy(hasDiscount = on))
    override fun setAvailableOnly(on: Boolean) = changeFilters(_filters.value.copy(availableOnly = on))
    override fun setMinRating(stars: Int?) = changeFilters(_filters.value.copy(minRating = stars))
    override fun setSort(sort: SearchSort) = changeFilters(_filters.value.copy(sort = sort))
    override fun clearFilters() = changeFilters(StoreFilters())

    /** A change drops both lists; the tab in view is read now, the other on its next visit. */
    private fun changeFilters(filters: StoreFilters) {
        // Setting a filter to its current value returns here, so nothing is dropped or reread.
        if (filters == _filters.value) return
        _filters.value = filters
        dropLists()
        // Both lists go to Loading. The hidden one stays Loading until its tab is visited, because
        // started was just cleared.
        updateProducts(LoadState.Loading)
        updateStores(LoadState.Loading)
        readList(_tab.value)
    }

    /**
     * Rereads the first page of the current tab only. It sets Loading first so the list leaves its
     * failed state at once.
     */
    fun retryList() {
        val tab = _tab.value
        when (tab) {
            CategoryTab.Products -> updateProducts(LoadState.Loading)
            CategoryTab.Stores -> updateStores(LoadState.Loading)
        }
        readList(tab)
    }

    /**
     * Pages after the first are left to MorePages.
     */
    fun loadMoreProducts() = moreProducts.loadMore()
    fun retryMoreProducts() = moreProducts.retry()
    fun loadMoreStores() = moreStores.loadMore()
    fun retryMoreStores() = moreStores.retry()

    /**
     * Null while loading, after a failure or for NotFound; the list updaters rely on this to skip
     * writes.
     */
    private fun found(): CategoryOutcome.Found? =
        (_state.value as? LoadState.Loaded)?.value as? CategoryOutcome.Found

    /**
     * The started set is cleared too, so every tab is read again on its next visit.
     */
    private fun dropLists() {
        productsJob?.cancel()
        storesJob?.cancel()
        moreProducts.reset()
        moreStores.reset()
        started.clear()
    }

    /**
     * Store searches get only these fields; productFilters adds hasDiscount and availableOnly on
     * top.
     */
    private fun searchFilters(cursor: String?) = SearchFilters(
        townId = townId,
        categoryId = categoryId,
        openNow = _filters.value.openNow,
        deliversToMyTown = _filters.value.deliversToMyTown,
        acceptsPickup = _filters.value.acceptsPickup,
        minRating = _filters.value.minRating,
        sort = _filters.value.sort,
        cursor = cursor,
    )

    private fun productFilters(cursor: String?) = ProductFilters(
        base = searchFilters(cursor),
        hasDiscount = _filters.value.hasDiscount,
        availableOnly = _filters.value.availableOnly,
    )

    /**
     * Each product is mapped to its card model and the next cursor is kept; a failure stays a
     * failed Result.
     */
    private suspend fun readProducts(cursor: String?): Result<ListPage<ProductCardModel>> =
        repository.searchProducts(productFilters(cursor)).map { page ->
            ListPage(page.items.map { it.toModel() }, page.page.next)
        }

    /**
     * Store cards are built with the view model's timezone.
     */
    private suspend fun readStores(cursor: String?): Result<ListPage<StoreCardModel>> =
        repository.searchStores(searchFilters(cursor)).map { page ->
            ListPage(page.items.map { it.toModel(timezone) }, page.page.next)
        }

    private fun readList(tab: CategoryTab) {
        // The tab is marked before the read starts, so selectTab won't start a second read while
        // this one runs.
        started += tab
        when (tab) {
            CategoryTab.Products -> {
                // An earlier first-page read is cancelled and paging is reset before the new first
                // page is read.
                productsJob?.cancel()
                moreProducts.reset()
                productsJob = viewModelScope.launch {
                    readProducts(null).fold(
                        onSuccess = { page -> updateProducts(LoadState.Loaded(page.toPagedList())) },
                        onFailure = { updateProducts(failedFrom(it)) },
                    )
                }
            }
            CategoryTab.Stores -> {
                storesJob?.cancel()
                moreStores.reset()
                storesJob = viewModelScope.launch {
                    readStores(null).fold(
                        onSuccess = { page -> updateStores(LoadState.Loaded(page.toPagedList())) },
                        onFailure = { updateStores(failedFrom(it)) },
                    )
                }
            }
        }
    }

    /**
     * A reload may have replaced Found in the meantime; the result is then dropped.
     */
    private fun updateProducts(products: LoadState<PagedList<ProductCardModel>>) {
        val current = found() ?: return
        _state.value = LoadState.Loaded(current.copy(products = products))
    }

    private fun updateStores(stores: LoadState<PagedList<StoreCardModel>>) {
        val current = found() ?: return
        _state.value = LoadState.Loaded(current.copy(stores = stores))
    }
}
