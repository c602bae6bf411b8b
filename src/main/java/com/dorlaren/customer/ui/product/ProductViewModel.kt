/*
 * Drives one product page: `load` fetches the page through the repository into a `LoadState` flow,
 * and on a `Found` outcome resets the customer's selection to that product's starting variant and
 * amount. The favorite toggle is cleared while loading, then re-read after each load and after
 * each later sign-in change. It is refreshed only when a `Found` page is loaded and the user is
 * signed in. Each selection method replaces the selection flow with a modified copy, so collectors
 * see every change.
 */
package com.dorlaren.customer.ui.product

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.ProductPageOutcome
import com.dorlaren.customer.ui.browse.LoadState
import com.dorlaren.customer.ui.browse.failedFrom
import com.dorlaren.customer.ui.favorites.FavoriteToggle
import com.dorlaren.customer.ui.favorites.FavoriteUiState

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The product page screen's state and the customer's choices on it.
 *
 * One product per page.
 */
internal class ProductViewModel(
    private val repository: CustomerRepository,
    private val signedIn: StateFlow<Boolean>,
    private val townId: String,
    private val timezone: String,
    private val productId: String,
) : ViewModel() {

    private val _state = MutableStateFlow<LoadState<ProductPageOutcome>>(LoadState.Loading)
    val state: StateFlow<LoadState<ProductPageOutcome>> = _state.asStateFlow()

    /**
     * Placeholder with no variant and amount 1 until a `Found` page replaces it in `load`.
     */
    private val _selection = MutableStateFlow(ProductSelection(null, 1))
    val selection: StateFlow<ProductSelection> = _selection.asStateFlow()

    private val favorite = FavoriteToggle(repository, viewModelScope, "product", productId)
    val favoriteState: StateFlow<FavoriteUiState?> = favorite.state

    private var loadJob: Job? = null

    init {
        load()
        viewModelScope.launch {
            // The first emission is the current sign-in state; only later changes re-read.
            var first = true
            signedIn.collect {
                if (first) first = false else readPersonalParts()
            }
        }
    }

    fun load() {
        // Cancelling the earlier job keeps a slower, older response from overwriting the state of
        // a newer load.
        loadJob?.cancel()
        _state.value = LoadState.Loading
        favorite.clear()
        loadJob = viewModelScope.launch {
            repository.loadProductPage(productId, townId, timezone)
                .onSuccess { outcome ->
                    if (outcome is ProductPageOutcome.Found) {
                        // Selection is set before `Loaded` is published, so a collector that sees
                        // `Loaded` already finds this page's starting choices. With no default
                        // variant, the first variant is chosen; with no weight rule, the amount
                        // starts at 1.
                        _selection.value = ProductSelection.initial(outcome.product)
                    }
                    _state.value = LoadState.Loaded(outcome)
                    readPersonalParts()
                }
                .onFailure { _state.value = failedFrom(it) }
        }
    }

    private fun readPersonalParts() {
        val found = (_state.value as? LoadState.Loaded)?.value as? ProductPageOutcome.Found
        // Any other state, such as `Loading`, a failure or a not-found outcome, clears the
        // favorite instead.
        if (found != null && signedIn.value) favorite.refresh() else favorite.clear()
    }

    fun toggleFavorite() = favorite.toggle()

    fun selectVariant(variantId: String) {
        _selection.value = _selection.value.copy(variantId = variantId)
    }

    fun setQuantity(value: Int) {
        _selection.value = _selection.value.copy(quantityOrWeight = value)
    }

    fun selectSingleChoice(fieldKey: String, optionId: String) {
        val current = _selection.value
        // Adding a pair whose key already exists replaces that field's earlier option, so each
        // field keeps one choice.
        _selection.value = current.copy(singleChoices = current.singleChoices + (fieldKey to optionId))
    }

    fun toggleMultiOption(optionId: String) {
        val current = _selection.value
        val next = if (optionId in current.multiOptionIds) {
            current.multiOptionIds - optionId
        } else {
            current.multiOptionIds + optionId
        }
        _selection.value = current.copy(multiOptionIds = next)
    }
}
