/*
 * Loads the data for a town's home screen and publishes it as a state flow that moves from loading
 * to a failure or a loaded result. Construction starts the first load, and each later call to load
 * replaces the one in progress. Each load fetches four sources at once in viewModelScope. Only
 * category or store failures end the load. A town whose store page is empty gets the no-stores
 * result.
 */
package com.dorlaren.customer.ui.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.SearchProductResult
import com.dorlaren.customer.data.nonEmptyCategories
import com.dorlaren.customer.data.toModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Everything the town home needs, gathered once per load. */
internal class HomeViewModel(
    private val repository: CustomerRepository,
    private val townId: String,
    private val timezone: String,
) : ViewModel() {

    /**
     * Kept so a new load can cancel the one in flight, which stops an older, slower load from
     * overwriting a newer state.
     */
    private var loadJob: Job? = null
    private val _state = MutableStateFlow<LoadState<HomeData>>(LoadState.Loading)
    val state: StateFlow<LoadState<HomeData>> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        loadJob?.cancel()
        // Set before launching, so observers see the reset at once, including on a retry after a
        // failure.
        _state.value = LoadState.Loading
        loadJob = viewModelScope.launch {
            // Fired together; categories and stores are required, offers and popular
            // fall back to empty lists when they fail.
            val categories = async { repository.listCategories(townId) }
            val stores = async { repository.listStores(townId) }
            val offers = async { repository.getOffersNearby(townId) }
            val popular = async { repository.getPopularNearby(townId) }

            // Checked in this order, so if both calls fail, the categories error is the one
            // reported.
            categories.await().onFailure { _state.value = failedFrom(it); return@launch }
            stores.await().onFailure { _state.value = failedFrom(it); return@launch }

            // Cannot throw, because a failed stores result has already returned above.
            val storesPage = stores.await().getOrThrow()
            if (storesPage.items.isEmpty()) {
                // A town without stores gets no other sections.
                _state.value = LoadState.Loaded(HomeData.NoStores)
                return@launch
            }
            // Empty categories are filtered out here, and a failed offers or popular call shows as
            // an empty section.
            _state.value = LoadState.Loaded(
                HomeData.Content(
                    categories.await().getOrThrow().nonEmptyCategories(),
                    offers.await().getOrDefault(listOf()).map(SearchProductResult::toModel),
                    popular.await().getOrDefault(listOf()).map(SearchProductResult::toModel),
                    storesPage.items.toGroups(timezone),
                )
            )
        }
    }
}
