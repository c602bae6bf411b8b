package com.dorlaren.customer.ui.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.customer.data.CategoryTileModel
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.PriceText
import com.dorlaren.customer.data.ProductCardModel
import com.dorlaren.customer.data.ProductFilters
import com.dorlaren.customer.data.SearchFilters
import com.dorlaren.customer.data.SearchSort
import com.dorlaren.customer.data.StoreCardModel
import com.dorlaren.customer.data.nonEmptyCategories
import com.dorlaren.customer.data.toModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The whole search screen: the category options for the chip strip, then the
 * products page and the stores page.
 *
 * Query and tab live in [inputs] together with the filters.
 *
 * Query edits wait out a 400ms quiet period ([onTextChanged]) so we don't
 * re-search per keystroke; a category tap or a filter change applies at once.
 */
class SearchViewModel(
    private val repository: CustomerRepository,
    private val townId: String,
    private val timezone: String,
    private val currency: String,
) : ViewModel(), FilterPanelActions {
    private val _typedText = MutableStateFlow("")

    /** The composer's live text, for the field to echo. */
    val typedText: StateFlow<String> = _typedText.asStateFlow()

    private val _inputs = MutableStateFlow(SearchInputs())
    val inputs: StateFlow<SearchInputs> = _inputs.asStateFlow()

    private val _results = MutableStateFlow<LoadState<SearchResults>>(LoadState.Loading)
    val results: StateFlow<LoadState<SearchResults>> = _results.asStateFlow()

    private var debounceJob: Job? = null
    private var searchJob: Job? = null

    // The filter configuration the shown results were searched with, so the
    // results' "load more" walks the same set while the inputs change.
    private var shownFilters: ProductFilters? = null

    private val moreProducts = MorePages<ProductCardModel>(
        viewModelScope,
        idOf = { it.id },
        read = { cursor -> shownFilters?.let { readProducts(it, cursor) } ?: Result.failure(IllegalStateException("no search on show")) },
        get = { (_results.value as? LoadState.Loaded)?.value?.products },
        set = { merged -> updateResults { it.copy(products = merged) } },
    )
    private val moreStores = MorePages<StoreCardModel>(
        viewModelScope,
        idOf = { it.id },
        read = { cursor -> shownFilters?.let { readStores(it, cursor) } ?: Result.failure(IllegalStateException("no search on show")) },
        get = { (_results.value as? LoadState.Loaded)?.value?.stores },
        set = { merged -> updateResults { it.copy(stores = merged) } },
    )

    /** The chip strip's categories, null until first loaded. */
    private val _categoryOptions = MutableStateFlow<List<CategoryTileModel>?>(null)
    val categoryOptions: StateFlow<List<CategoryTileModel>?> = _categoryOptions.asStateFlow()

    init {
        // First load on entry.
        search()
    }

    /** The composer's text changed: wait out a 400ms quiet period, then apply
     *  as the query so we don't re-search per keystroke. Only queries of two
     *  or more characters turn into results. */
    fun onTextChanged(text: String) {
        _typedText.value = text
        val query = text.trim()
        // Text shorter than two characters after trimming is echoed in the field but never applied
        // as the query.
        if (query.length < MIN_QUERY_LENGTH) return
        debounceJob?.cancel()
        debounceJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            applyQuery(query)
        }
    }

    /** The return key: push the composed text through now, ahead of the
     *  debounce's quiet period. */
    fun submit() {
        val query = _typedText.value.trim()
        if (query.length < MIN_QUERY_LENGTH) return
        debounceJob?.cancel()
        applyQuery(query)
    }

    fun clearText() {
        debounceJob?.cancel()
        _typedText.value = ""
        // An empty query is applied at once and bypasses the two-character rule, so clearing
        // brings back the unfiltered results.
        applyQuery("")
    }

    private fun applyQuery(query: String) = change { it.copy(query = query) }

    fun selectTab(tab: SearchResultsTab) {
        // A tab switch only changes which list shows; both lists load in every search, so nothing
        // is refetched.
        _inputs.value = _inputs.value.copy(tab = tab)
    }

    override fun setOpenNow(on: Boolean) = change { it.copy(openNow = on) }
    override fun setDeliversToMyTown(on: Boolean) = change { it.copy(deliversToMyTown = on) }
    override fun setAcceptsPickup(on: Boolean) = change { it.copy(acceptsPickup = on) }
    override fun setSort(sort: SearchSort) = change { it.copy(sort = sort) }
    override fun setHasDiscount(on: Boolean) = change { it.copy(hasDiscount = on) }
    override fun setAvailableOnly(on: Boolean) = change { it.copy(availableOnly = on) }
    override fun setMinRating(stars: Int?) = change { it.copy(minRating = stars) }

    /**
     * Clears the query and resets every input, then searches with only the
     * discount filter on. A no-op when the inputs are already that, so
     * re-tapping the same row doesn't reload.
     */
    fun showDiscountedProducts() {
        debounceJob?.cancel()
        _typedText.value = ""
        val target = SearchInputs(hasDiscount = true)
        // The typed text is cleared even when the inputs already match and no search follows.
        if (target == _inputs.value) return
        _inputs.value = target
        search()
    }

    fun setCategory(categoryId: String?) = change { it.copy(categoryId = categoryId) }

    /**
     * Price field commit. Negative or non-finite bounds are dropped. It changes
     * a live search, so it goes through [change] and re-fetches. A **clear** is
     * not a no-op: both bounds are replaced on every commit, so `(null, null)`
     * LIFTS the limit rather than reinstating the previous one.
     */
    fun setPriceRange(min: Double?, max: Double?) = change {
        // A bound of -5 or NaN becomes null, which means no limit on that side.
        val lo = min?.takeIf { it.isFinite() && it >= 0 }
        val hi = max?.takeIf { it.isFinite() && it >= 0 }
        it.copy(
            priceMin = lo,
            // A crossed pair would return nothing: drop the max, keep the min.
            priceMax = if (lo != null && hi != null && lo > hi) null else hi,
        )
    }

    /** Lift the price limit. */
    fun clearPriceRange() = change { it.copy(priceMin = null, priceMax = null) }

    override fun clearFilters() = change {
        it.copy(
            sort = SearchSort.Default, openNow = false, deliversToMyTown = false,
            acceptsPickup = false, hasDiscount = false, availableOnly = false,
            minRating = null, categoryId = null, priceMin = null, priceMax = null,
        )
    }

    private fun change(transform: (SearchInputs) -> SearchInputs) {
        val next = transform(_inputs.value)
        // Inputs equal to the current ones skip the reload, so re-applying the same filter or
        // query costs nothing.
        if (next == _inputs.value) return
        _inputs.value = next
        search()
    }

    fun retry() = search()

    fun loadMoreProducts() = moreProducts.loadMore()
    fun retryMoreProducts() = moreProducts.retry()
    fun loadMoreStores() = moreStores.loadMore()
    fun retryMoreStores() = moreStores.retry()

    private fun updateResults(transform: (SearchResults) -> SearchResults) {
        // Does nothing unless results are Loaded, so a page that lands after a new search has set
        // Loading is dropped.
        val current = (_results.value as? LoadState.Loaded)?.value ?: return
        _results.value = LoadState.Loaded(transform(current))
    }

    private fun productFilters(inputs: SearchInputs, categoryId: String?) = ProductFilters(
        base = SearchFilters(
            townId = townId,
            query = inputs.query,
            categoryId = categoryId,
            openNow = inputs.openNow,
            deliversToMyTown = inputs.deliversToMyTown,
            acceptsPickup = inputs.acceptsPickup,
            minRating = inputs.minRating,
            sort = inputs.sort,
        ),
        priceMinMinor = inputs.priceMin?.let { PriceText.toMinor(it, currency) },
        priceMaxMinor = inputs.priceMax?.let { PriceText.toMinor(it, currency) },
        hasDiscount = inputs.hasDiscount,
        availableOnly = inputs.availableOnly,
    )

    private suspend fun readProducts(filters: ProductFilters, cursor: String?): Result<ListPage<ProductCardModel>> =
        repository.searchProducts(filters.copy(base = filters.base.copy(cursor = cursor))).map { page ->
            ListPage(page.items.map { it.toModel() }, page.page.next, page.zero_result?.reason)
        }

    private suspend fun readStores(filters: ProductFilters, cursor: String?): Result<ListPage<StoreCardModel>> =
        repository.searchStores(filters.base.copy(cursor = cursor)).map { page ->
            ListPage(page.items.map { it.toModel(timezone) }, page.page.next, page.zero_result?.reason)
        }

    /** Fetch the category options if needed, then the first page of products
     *  and stores together; either side failing fails the whole screen. */
    private fun search() {
        // Cancelling first keeps a slower, older search from overwriting newer results. The paging
        // reset keeps an earlier result set's next page from merging into the new lists.
        searchJob?.cancel()
        moreProducts.reset()
        moreStores.reset()
        _results.value = LoadState.Loading
        searchJob = viewModelScope.launch {
            // Categories are fetched only while none are cached. A failed fetch leaves them null,
            // so retry() fetches them again.
            val categories = _categoryOptions.value
                ?: repository.listCategories(townId).getOrElse { error ->
                    _results.value = failedFrom(error)
                    return@launch
                }.nonEmptyCategories().also { _categoryOptions.value = it }

            val inputs = _inputs.value
            // Drop a picked category the chip strip no longer offers rather
            // than filtering by an invisible id.
            val categoryId = inputs.categoryId?.takeIf { id -> categories.any { it.id == id } }
            // Writes the inputs directly, not through change(), so dropping the stale category
            // doesn't start a second search.
            if (categoryId != inputs.categoryId) _inputs.value = inputs.copy(categoryId = categoryId)

            val filters = productFilters(inputs, categoryId)
            // Load-more reads these filters rather than the live inputs, so a later page always
            // continues the set currently on screen. It is set before the first pages arrive.
            shownFilters = filters
            // Both sides in flight at once.
            val products = async { readProducts(filters, null) }
            val stores = async { readStores(filters, null) }
            // Both sides are awaited before either result is checked, so a products failure still
            // waits for the stores call.
            val productsResult = products.await()
            val storesResult = stores.await()

            // One failure takes the screen.
            val error = productsResult.exceptionOrNull() ?: storesResult.exceptionOrNull()
            if (error != null) {
                _results.value = failedFrom(error)
                return@launch
            }
            val productsPage = productsResult.getOrThrow()
            val storesPage = storesResult.getOrThrow()
            _results.value = LoadState.Loaded(
                SearchResults(
                    products = productsPage.toPagedList(),
                    productsZeroReason = productsPage.zeroReason,
                    stores = storesPage.toPagedList(),
                    storesZeroReason = storesPage.zeroReason,
                ),
            )
        }
    }

}
