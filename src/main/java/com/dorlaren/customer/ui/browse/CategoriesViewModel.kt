/*
 * Holds the town's sector list as a state flow: construction starts a load, and each load call
 * cancels any fetch still running, shows Loading, then publishes the repository's non-empty
 * sectors or a failure state.
 */
package com.dorlaren.customer.ui.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.SectorModel
import com.dorlaren.customer.data.nonEmptySectors

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Loads the non-empty sectors for the given town. */
internal class CategoriesViewModel(
    private val repository: CustomerRepository,
    private val townId: String,
) : ViewModel() {
    private val _state = MutableStateFlow<LoadState<List<SectorModel>>>(LoadState.Loading)
    val state: StateFlow<LoadState<List<SectorModel>>> = _state.asStateFlow()

    private var loadJob: Job? = null

    init {
        load()
    }

    fun load() {
        // Cancelling first keeps a slower earlier request from overwriting the newer result.
        loadJob?.cancel()
        // Reset before launching so a retry shows Loading at once.
        _state.value = LoadState.Loading
        loadJob =
            viewModelScope.launch {
                repository
                    .listCategories(townId)
                    .onSuccess { response ->
                        _state.value = LoadState.Loaded(response.nonEmptySectors())
                    }.onFailure { error -> _state.value = failedFrom(error) }
            }
    }
}
